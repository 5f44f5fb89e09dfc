-- Company 7 of the directory tests: names without spellings (sign-in fills them), and a call the server kept in 张三's log.
INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,101,'zhangsan','张三','13800000001');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,102,'lisi','李四','13800000002');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,103,'wangwu','王五','13800000003');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,104,'zhaoliu','赵六','13800000004');
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,102,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,103,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,104,1);
INSERT INTO qihua_call(compid,calluser,callnumber,callname,status,calltime,Outcall,SeeFlag) VALUES(7,'wangwu','13800000003','王五',0,'2026-12-15 09:00:00',1,1);
