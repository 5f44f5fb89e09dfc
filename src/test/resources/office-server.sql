-- Server data for the office jobs (applications, meetings, member showcase): company 7, where 张三 applies,
-- 李四 approves, 张三 also carries out car and seal applications (王五 his deputy for cars), 赵六 drives.
INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,2,0,'车队');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,101,'zhangsan','张三','13800000001','13800000001','主任');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,102,'lisi','李四','13800000002','13800000002','科长');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,103,'wangwu','王五','13800000003','13800000003','队长');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,104,'zhaoliu','赵六','13800000004','13800000004','司机');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,101,1,'主任');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,102,1,'科长');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,103,2,'队长');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,104,2,'司机');
INSERT INTO qihua_flowtype(compid,type,subtype,name,sortorder) VALUES(7,1,1,'公务用车',1);
INSERT INTO qihua_flowtype(compid,type,subtype,name,sortorder) VALUES(7,1,2,'接待用车',2);
INSERT INTO qihua_flowtype(compid,type,subtype,name,sortorder) VALUES(7,2,1,'公章',1);
INSERT INTO qihua_flowtype(compid,type,subtype,name,sortorder) VALUES(7,2,2,'合同章',2);
INSERT INTO qihua_flowmanager(compid,flowType,userId,flag) VALUES(7,1,101,0);
INSERT INTO qihua_flowmanager(compid,flowType,userId,flag) VALUES(7,1,103,1);
INSERT INTO qihua_flowmanager(compid,flowType,userId,flag) VALUES(7,2,101,0);
INSERT INTO qihua_carinfo(compid,carNumber,carType,carBrand,carModel,crtime,carState,kmValue,cardesc) VALUES(7,'京A12345',1,'大众','帕萨特','2026-01-05 09:00:00',1,12000,'');
INSERT INTO qihua_flowdriver(compid,userid,crtime) VALUES(7,104,'2026-01-05 09:00:00');
INSERT INTO qihua_limitinfo(compid,weekday,content,crtime) VALUES(7,1,'1和6',''),(7,2,'2和7',''),(7,3,'3和8',''),(7,4,'4和9',''),(7,5,'5和0',''),(7,6,'不限行',''),(7,7,'不限行','');
INSERT INTO qihua_conftype(compid,typeId,typeName) VALUES(7,1,'办公会'),(7,2,'专题会');
INSERT INTO qihua_usershow(compid,id,username,duty,compname,mobile1,sortindex,industryname,url) VALUES(7,1,'陈一','董事长','青山建材','13900000001',1,'建材','show1.html');
INSERT INTO qihua_usershow(compid,id,username,duty,compname,mobile1,sortindex,industryname,url) VALUES(7,2,'刘二','总经理','绿水茶业','13900000002',2,'茶叶','show2.html');
-- the message list's meeting-notice and minutes entries (service types 10 and 11): no notice or minutes here, so each
-- carries a msgid of its own that no item has
INSERT INTO qihua_message(compid,isservice,servicetype,msgid,content,crtime,seeflag) VALUES(7,1,10,-1,'会议通知','2026-12-01 08:00:00',1),(7,1,11,-2,'会议纪要','2026-12-01 08:00:00',1);
