-- Server data for the groups area (discussion groups, common groups, choosing people, pinning).
-- 13900000001 (张华) signs in to company 21; 李明 manages the discussion group 'g21a' that 张华 is in;
-- 张华 already has the common group 项目组 (two colleagues and one outside number).
INSERT INTO companies(compid,name,display) VALUES(21,'测试局','测试局');
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname,SortOrder) VALUES(21,1,0,'办公室',1);
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname,SortOrder) VALUES(21,2,0,'技术科',2);
INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname,SortOrder) VALUES(21,3,2,'软件组',1);
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,301,'zhanghua','张华','13900000001','科长');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,302,'liming','李明','13900000002','科员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,303,'wangfang','王芳','13900000003','工程师');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,304,'zhaoqiang','赵强','13900000004','工程师');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,305,'qianhong','钱红','13900000005','程序员');
INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(21,306,'sunliang','孙亮','13900000006','程序员');
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,301,1,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,302,1,2);
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,303,2,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,304,2,2);
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,305,3,1);
INSERT INTO qihua_employees(CompID,UserID,DeptID,SortOrder) VALUES(21,306,3,2);
INSERT INTO qihua_chatgroup(compid,GroupID,GroupAccount,Groupname,UserAccount,CreateTime,mode) VALUES(21,1,'g21a','周例会','liming','2026-12-01 09:00:00',1);
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(21,1,302,'liming',1);
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(21,1,301,'zhanghua',2);
INSERT INTO qihua_chatgroupuser(compid,GroupID,UserID,Account,SortOrder) VALUES(21,1,303,'wangfang',3);
INSERT INTO qihua_comgroup(compid,GroupID,GroupAccount,Groupname,CreateTime) VALUES(21,1,'c1','项目组','2026-12-01 09:00:00');
INSERT INTO qihua_comgroupuser(compid,GroupId,Account,Name,isInCompany) VALUES(21,1,'wangfang','王芳',0);
INSERT INTO qihua_comgroupuser(compid,GroupId,Account,Name,isInCompany) VALUES(21,1,'zhaoqiang','赵强',0);
INSERT INTO qihua_comgroupuser(compid,GroupId,Account,Name,isInCompany) VALUES(21,1,'13700000009','周工',1);
