-- Server data for the reminders and telephone notices: one company, three colleagues with
-- mobile numbers and one without, whom a telephone notice can't reach.
INSERT INTO companies(compid,name,display,services) VALUES(9,'提醒单位','提醒单位','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO rights(compid,userid,audit) VALUES(9,301,1);
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(9,1,0,'办公室');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(9,301,'chen','陈一','13900000001','13900000001','主任');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(9,302,'lin','林二','13900000002','13900000002','科员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(9,303,'xu','徐三','13900000003','13900000003','科员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(9,304,'he','何四','','','司机');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(9,301,1,'主任');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(9,302,1,'科员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(9,303,1,'科员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,Position) VALUES(9,304,1,'司机');
-- The message list's entries of the reminder (8) and telephone-notice (7) services, each with a msgid of its own that no item has.
INSERT INTO qihua_message(compid,touser,account,content,isservice,servicetype,seeflag,msgid,crtime,sendtime) VALUES(9,'chen','chen','',1,8,1,-1,'2026-12-01 08:00:00','2026-12-01 08:00:00');
INSERT INTO qihua_message(compid,touser,account,content,isservice,servicetype,seeflag,msgid,crtime,sendtime) VALUES(9,'chen','chen','',1,7,1,-2,'2026-12-01 08:00:00','2026-12-01 08:00:00');
