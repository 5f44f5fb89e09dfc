INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO rights(compid,userid,audit) VALUES(7,101,1);
INSERT INTO companies(compid,name,display,services) VALUES(8,'第二单位','第二单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,2,0,'技术科');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(8,11,0,'场部');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,101,'zhangsan','张三','13800000001','13800000001','主任');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,102,'lisi','李四','13800000002','13800000002','科员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,103,'wangwu','王五','13800000003','13800000003','工程师');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,104,'zhaoliu','赵六','13800000004','13800000004','技术员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(8,201,'zhangsan8','张三','13800000001','13800000001','场长');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(8,202,'sunqi','孙七','13800000005','13800000005','护林员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,101,1,'主任');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,102,1,'科员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,103,2,'工程师');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,104,2,'技术员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(8,201,11,'场长');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(8,202,11,'护林员');
-- notices, news and the file cabinet: what company 7 holds
INSERT INTO qihua_newsbar(compid,NewsBarID,NewsBarName,SortIndex,CreateTime) VALUES(7,1,'单位要闻','1','2026-12-01 08:00:00');
INSERT INTO qihua_newsbar(compid,NewsBarID,NewsBarName,SortIndex,CreateTime) VALUES(7,2,'通知公告','2','2026-12-01 08:00:00');
INSERT INTO qihua_bannerinfo(compid,id,subject,picture,url,createtime,sortorder) VALUES(7,1,'冬季防火','banner1.png','banner1.html','2026-12-01 08:00:00',1);
INSERT INTO qihua_newsinfo(compid,ServID,Type,Subject,Summary,Senduser,sendname,URL,CreateTime,AppvoreTime,ApproveFlag,SendStatus,SeeFlag,SendFlag) VALUES(7,501,1,'林场召开年终总结会','全体职工参加','wangwu','王五','news501.html','2026-12-10 09:00:00','2026-12-10 10:00:00',1,0,0,0);
INSERT INTO qihua_newsinfo(compid,ServID,Type,Subject,Summary,Senduser,sendname,URL,CreateTime,AppvoreTime,ApproveFlag,SendStatus,SeeFlag,SendFlag) VALUES(7,502,2,'元旦放假安排','1月1日放假一天','wangwu','王五','news502.html','2026-12-11 09:00:00','2026-12-11 10:00:00',1,0,0,0);
INSERT INTO qihua_fileclass(compid,id,subject,fileclass,parentid,createtime) VALUES(7,1,'规章制度',1,0,'2026-12-01 08:00:00');
INSERT INTO qihua_fileclass(compid,id,subject,fileclass,parentid,createtime) VALUES(7,2,'安全生产',2,1,'2026-12-02 08:00:00');
INSERT INTO qihua_companyfile(compid,id,filename,summary,fileclass,filepath,filesize,createtime,senduser,subject,sendname) VALUES(7,1,'员工手册.txt','员工须知',1,'handbook.txt','52','2026-12-03 08:00:00','zhangsan','员工手册','张三');
INSERT INTO qihua_companyfile(compid,id,filename,summary,fileclass,filepath,filesize,createtime,senduser,subject,sendname) VALUES(7,2,'防火规定.txt','森林防火',2,'fire.txt','40','2026-12-04 08:00:00','zhangsan','防火规定','张三');
-- the message list's service entries the server keeps for company 7 (newest item of each kind); msgid names that item
-- (元旦放假安排: news 502, local ID 2), and a kind with no item here carries one of its own that no item has
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,0,-1,'公告','2026-12-01 08:00:00',1);
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,1,-2,'调查','2026-12-01 08:00:00',1);
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,2,-3,'信息','2026-12-01 08:00:00',1);
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,3,2,'元旦放假安排','2026-12-11 10:00:00',1);
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,6,-4,'审核','2026-12-01 08:00:00',1);
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,9,-5,'应用消息','2026-12-01 08:00:00',1);
-- a favourite 李四 keeps on the server
INSERT INTO qihua_collect(compid,id,relationid,subject,peeruser,peername,type,content,createtime) VALUES(7,1,501,'林场召开年终总结会','wangwu','王五',7,'news501.html','2026-12-12 08:00:00');
