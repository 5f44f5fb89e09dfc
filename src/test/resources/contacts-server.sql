-- Server data for the contacts-and-calls jobs on the device: the demo company 7 plus the rows below.
INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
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
-- contacts and calls: a colleague with an extension and an e-mail,
-- and an ended phone conference that 张三 called with 李四 and 王五.
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,PhoneExt,Email,Position,SeeFlag) VALUES(7,105,'qianba','钱八','13800000008','13800000008','8008','qianba@example.com','会计',1);
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,105,1,'会计');
INSERT INTO qihua_meeting(compid,ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndTime,EndFlag) VALUES(7,1,'zhangsan','周例会','123456','7123456','2026-12-15 09:00:00','2026-12-15 09:30:00',1);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(7,1,'zhangsan','张三','13800000001',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(7,1,'lisi','李四','13800000002',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(7,1,'wangwu','王五','13800000003',0);
INSERT INTO qihua_message(compid,totype,touser,fromuser,account,content,seeflag,crtime,isservice,servicetype,msgid) VALUES(7,0,'lisi','zhangsan','zhangsan','周例会',1,'2026-12-15 09:00:00',1,5,1);
