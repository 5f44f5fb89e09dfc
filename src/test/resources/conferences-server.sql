-- Conferences on the device and in ConferenceJoinTest: company 31 of 9 people (韩梅 13700000001 signs in),
-- 李雷's running conference 需求评审 and 韩梅's own running 部门晨会.
INSERT INTO companies(compid,name,display,services) VALUES(31,'青禾科技','青禾科技','1,2,3,4,5,6,7,9,10,11,13,17,201');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(31,1,0,'综合部');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(31,2,0,'研发部');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,301,'hanmei','韩梅','13700000001','13700000001','经理');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,302,'lilei','李雷','13700000002','13700000002','主管');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,303,'lucy','露西','13700000003','13700000003','工程师');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,304,'tom','汤姆','13700000004','13700000004','工程师');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,305,'jim','吉姆','13700000005','13700000005','测试');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,306,'kate','凯特','13700000006','13700000006','会计');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,307,'lily','莉莉','13700000007','13700000007','出纳');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,308,'ben','本','13700000008','13700000008','司机');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(31,309,'ann','安','13700000009','13700000009','前台');
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,301,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,302,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,303,2);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,304,2);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,305,2);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,306,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,307,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,308,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(31,309,1);
-- 李雷's conference runs; so does mine (韩梅)
INSERT INTO qihua_meeting(compid,ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndFlag) VALUES(31,1,'lilei','需求评审','234567','31234567','2026-12-16 08:00:00',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(31,1,'lilei','李雷','13700000002',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(31,1,'hanmei','韩梅','13700000001',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(31,1,'lucy','露西','13700000003',0);
INSERT INTO qihua_meeting(compid,ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndFlag) VALUES(31,2,'hanmei','部门晨会','345678','31345678','2026-12-16 08:30:00',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(31,2,'hanmei','韩梅','13700000001',0);
INSERT INTO qihua_meetinguser(compid,MeetingID,Account,name,moble,isincompany) VALUES(31,2,'tom','汤姆','13700000004',0);
INSERT INTO qihua_message(compid,totype,touser,fromuser,account,content,seeflag,crtime,isservice,servicetype,msgid) VALUES(31,0,'hanmei','lilei','lilei','需求评审',1,'2026-12-16 08:00:00',1,5,1);
