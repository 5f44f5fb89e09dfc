-- Server data for the chat's jobs (qihua.server names this file). Company 7: 张三 (13800000001) chats with
-- 李四 and 王五 and has the group 项目组 with both. photo.png and voice.mp3 beside this file are what the
-- file server holds for messages that reach the device (content = the file's name).
INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,101,'zhangsan','张三','13800000001','主任');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,102,'lisi','李四','13800000002','科员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,103,'wangwu','王五','13800000003','工程师');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,101,1,'主任');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,102,1,'科员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(7,103,1,'工程师');
INSERT INTO qihua_chatgroup(compid,GroupID,GroupAccount,Groupname,UserAccount) VALUES(7,31,'g31','项目组','zhangsan');
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(7,31,101,'zhangsan',1);
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(7,31,102,'lisi',2);
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(7,31,103,'wangwu',3);
