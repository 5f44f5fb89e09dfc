-- Server data for a run on the device (system property qihua.server names this file).
-- Company 7 has two departments; the mobile 13800000001 also works in company 8, so its login asks
-- which company to use. Any password is accepted; the SMS code is printed to the log.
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

-- settings, devices and version: 李四's other phone and his office PC (online, so the message list shows the PC banner)
INSERT INTO devices(compid,userid,DeviceID,DevType,MBrand,MModel,MClientV,LoginTime) VALUES(7,102,'old-phone',0,'Acer','Liquid','3800','2026-11-02 09:15:00');
INSERT INTO devices(compid,userid,DeviceID,DevType,PWinInfo,PClientV,LoginTime,online) VALUES(7,102,'office-pc',1,'Windows 10','2.1','2026-12-15 08:00:00',1);
