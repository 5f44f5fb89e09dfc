-- Company 7 has not opened network calls (service 6), company 8 has; 13800000001 works in both.
INSERT INTO companies(compid,name,display,services) VALUES(7,'林业局','林业局','1,2,3');
INSERT INTO companies(compid,name,display,services) VALUES(8,'林场','林场','1,6');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(8,11,0,'场部');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,101,'zhangsan','张三','13800000001');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,102,'lisi','李四','13800000002');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(8,201,'zhangsan8','张三','13800000001');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(8,202,'zhaoliu','赵六','13800000005');
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,102,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(8,201,11);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(8,202,11);
