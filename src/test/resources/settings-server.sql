INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,101,'zhangsan','张三','13800000001','主任');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,102,'lisi','李四','13800000002','科员');
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,102,1);
INSERT INTO devices(compid,userid,DeviceID,DevType,MBrand,MModel,MClientV,LoginTime) VALUES(7,102,'old-phone',0,'Acer','Liquid','3800','2026-11-02 09:15:00');
INSERT INTO devices(compid,userid,DeviceID,DevType,PWinInfo,PClientV,LoginTime,online) VALUES(7,102,'office-pc',1,'Windows 10','2.1','2026-12-15 08:00:00',1);
