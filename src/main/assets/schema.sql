-- The local database of one user in one company: applied by SetDatabase(path), read by DBSevice,
-- DBServiceNews and ChooseDbManager. Columns carry the names of the entity fields in enty/.
-- Flags default to 0, so a row written without them reads as unread, not deleted, not pinned.

-- directory
CREATE TABLE IF NOT EXISTS qihua_userinfo (UserID INTEGER PRIMARY KEY, CompID INTEGER DEFAULT 0, Account TEXT, Phone1 TEXT, Phone2 TEXT, Phone3 TEXT, PhoneExt TEXT, Mobile TEXT, Password TEXT, Name TEXT, FullSpell TEXT, InitSpell TEXT, Email TEXT, Gender INTEGER DEFAULT 0, Birthday TEXT, Position TEXT, Note TEXT, Areacode TEXT, puDuty TEXT, user_icon TEXT, user_bigicon TEXT, Address TEXT, Postcode TEXT, City TEXT, UserRole INTEGER DEFAULT 0, UserLevel INTEGER DEFAULT 0, UserSerial INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, CreateTime TEXT, UpdateTime TEXT, SeeFlag INTEGER DEFAULT 1, userstate INTEGER DEFAULT 0, surname TEXT DEFAULT '', firstspell TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS qihua_employees (UserID INTEGER, DeptID INTEGER, CompID INTEGER DEFAULT 0, Position TEXT, SortOrder INTEGER DEFAULT 0, CreateTime TEXT, Deleted INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 1, istop INTEGER DEFAULT 0, topTime TEXT);
CREATE TABLE IF NOT EXISTS qihua_department (DeptID INTEGER PRIMARY KEY, CompID INTEGER DEFAULT 0, Deptname TEXT, ParentID INTEGER DEFAULT 0, Leader TEXT, Notes TEXT, Deleted INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 1, SortOrder INTEGER DEFAULT 0, CreateTime TEXT, Datetime TEXT, istop INTEGER DEFAULT 0, topTime TEXT);

-- chat: one row per message. account is the dialog (the peer's account, or the group's account when
-- totype = 1), issend 1 = written by me. A service row (isservice = 1) stands for an item of another
-- kind (servicetype: 0 announcement, 1 survey, 2 notice ... as the message list switches on) whose
-- local id is msgid.
CREATE TABLE IF NOT EXISTS qihua_message (ID INTEGER PRIMARY KEY AUTOINCREMENT, totype INTEGER DEFAULT 0, touser TEXT, fromuser TEXT, account TEXT, content TEXT, msgtype INTEGER DEFAULT 0, localpath TEXT, filepath TEXT, filesize INTEGER DEFAULT 0, duration TEXT, sendtime TEXT, sendfail INTEGER DEFAULT 0, seeflag INTEGER DEFAULT 0, crtime TEXT, issend INTEGER DEFAULT 0, msgid INTEGER DEFAULT 0, isservice INTEGER DEFAULT 0, servicetype INTEGER DEFAULT 0, imageSize TEXT, deviceType INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_lastmsg (account TEXT PRIMARY KEY, msgid INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_chatgroup (GroupID INTEGER PRIMARY KEY, GroupAccount TEXT, Groupname TEXT, UserAccount TEXT, CreateTime TEXT, Version INTEGER DEFAULT 0, mode INTEGER DEFAULT 0, Bulletin TEXT, forbidexit INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_chatgroupuser (GroupID INTEGER, UserID INTEGER, Account TEXT, SortOrder INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_comgroup (GroupID INTEGER PRIMARY KEY, GroupAccount TEXT, Groupname TEXT, CreateTime TEXT, friends TEXT);
CREATE TABLE IF NOT EXISTS qihua_comgroupuser (GroupId INTEGER, Account TEXT, Name TEXT, isInCompany INTEGER DEFAULT 0);

-- announcements (Type 0), surveys (1), notices (2, subtype 0 notice / 1 meeting / 2 activity)
CREATE TABLE IF NOT EXISTS qihua_noticeinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, Type TEXT DEFAULT '0', subtype INTEGER DEFAULT 0, Subject TEXT, Summary TEXT, URL TEXT, content TEXT, recvdepartments TEXT, recvusers TEXT, toptime TEXT, istop INTEGER DEFAULT 0, endtoptime TEXT, SendFlag TEXT DEFAULT '0', SendStatus TEXT DEFAULT '0', RecvFlag TEXT DEFAULT '0', Revoke TEXT DEFAULT '0', RevokeName TEXT, SeeFlag TEXT DEFAULT '0', Deleted TEXT DEFAULT '0', CreateTime TEXT, Senduser TEXT, sendname TEXT, draftflag INTEGER DEFAULT 0, isZan INTEGER DEFAULT 0, isQueRen INTEGER DEFAULT 0, isHuifu INTEGER DEFAULT 0, LocalRecordFile TEXT, LocalPictureFile TEXT, startTime TEXT, stopTime TEXT, answerTime TEXT, place TEXT, ConfType INTEGER DEFAULT 0, ConfManager INTEGER DEFAULT 0, audioduration INTEGER DEFAULT 0, fwid INTEGER DEFAULT 0, modifyid INTEGER DEFAULT 0, localDocFile TEXT);
CREATE TABLE IF NOT EXISTS qihua_confsummary (id INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, noticeid INTEGER DEFAULT 0, subject TEXT, JoinUser TEXT, content TEXT, SendStatus INTEGER DEFAULT 0, joinPlace TEXT, joinTime TEXT, curtime TEXT, SendFlag INTEGER DEFAULT 0, URL TEXT, SeeFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, recvusers TEXT, recvdepartments TEXT, senduser TEXT, draftflag INTEGER DEFAULT 0, sendName TEXT, docfile TEXT, localdocfile TEXT, fwid INTEGER DEFAULT 0, RecvFlag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_conftype (typeId INTEGER PRIMARY KEY, typeName TEXT);

-- news
CREATE TABLE IF NOT EXISTS qihua_newsinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, Type INTEGER DEFAULT 0, Subject TEXT, Summary TEXT, Senduser TEXT, content TEXT, recvdepartments TEXT, recvusers TEXT, toptime TEXT, SendFlag INTEGER DEFAULT 0, SendStatus INTEGER DEFAULT 0, Revoke INTEGER DEFAULT 0, RevokeTime TEXT, ApproveFlag INTEGER DEFAULT 0, AppvoreTime TEXT, URL TEXT, SeeFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, CreateTime TEXT, PictureFile TEXT, ReadTimes INTEGER DEFAULT 0, RecvFlag INTEGER DEFAULT 0, RejectReason TEXT, istop INTEGER DEFAULT 0, endtoptime TEXT, sendname TEXT, revokename TEXT, draftflag INTEGER DEFAULT 0, LocalPictureFile TEXT, isZan INTEGER DEFAULT 0, isHuifu INTEGER DEFAULT 0, isQueRen INTEGER DEFAULT 0, NeedPraise INTEGER DEFAULT 0, NeedAnswer INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_bannerinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, picture TEXT, url TEXT, createtime TEXT, sortorder INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_newsbar (NewsBarID INTEGER PRIMARY KEY, NewsBarName TEXT, SortIndex TEXT, CreateTime TEXT);

-- app messages (servtype 1-6) and approval items (servtype 1 news, 2 meeting leave, 3 flow)
CREATE TABLE IF NOT EXISTS qihua_appmessage (ID INTEGER PRIMARY KEY AUTOINCREMENT, fromacc TEXT, fromname TEXT, msgdesc TEXT, msgtime TEXT, relationid INTEGER DEFAULT 0, servtype INTEGER DEFAULT 0, ExtData TEXT, deleted INTEGER DEFAULT 0, ServID INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_approvemsg (ID INTEGER PRIMARY KEY AUTOINCREMENT, servtype INTEGER DEFAULT 0, fromuser INTEGER DEFAULT 0, fromname TEXT, msgdesc TEXT, msgtime TEXT, LocalID INTEGER DEFAULT 0, ServID INTEGER DEFAULT 0, State INTEGER DEFAULT 0, ExtData TEXT, Reason TEXT, Deleted INTEGER DEFAULT 0, localtime TEXT, SeeFlag INTEGER DEFAULT 0);

-- flows (car and seal applications)
CREATE TABLE IF NOT EXISTS qihua_flowinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, servID INTEGER DEFAULT 0, sendname TEXT, crtime TEXT, flowtype INTEGER DEFAULT 0, draftFlag INTEGER DEFAULT 0, sendFlag INTEGER DEFAULT 0, recvFlag INTEGER DEFAULT 0, seeFlag INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, updatetime TEXT, sendUser INTEGER DEFAULT 0, revoke INTEGER DEFAULT 0, isFast INTEGER DEFAULT 0, handletext TEXT, handlestate INTEGER DEFAULT 0, handleflag INTEGER DEFAULT 0, startTime TEXT, endTime TEXT, reason TEXT, approvalUsers TEXT, revokeTime TEXT, useCarType INTEGER DEFAULT 0, fromPlace TEXT, toPlace TEXT, passPlace TEXT, personCount INTEGER DEFAULT 0, driverMan TEXT, sendStatus INTEGER DEFAULT 0, handleFinish INTEGER DEFAULT 0, approvflag INTEGER DEFAULT 0, revokeName TEXT, prompttext TEXT, canceldesc TEXT, exeuser TEXT, docfile TEXT, localDocFile TEXT, sealType INTEGER DEFAULT 0, sealCount INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_flowapproval (flowID INTEGER, userid INTEGER, sortorder INTEGER DEFAULT 0, usertype INTEGER DEFAULT 0, state INTEGER DEFAULT 0, content TEXT, crtime TEXT);
CREATE TABLE IF NOT EXISTS qihua_flowhandle (id INTEGER PRIMARY KEY AUTOINCREMENT, flowID INTEGER, userid INTEGER, content TEXT, state INTEGER DEFAULT 0, crtime TEXT, result TEXT);
CREATE TABLE IF NOT EXISTS qihua_flowtext (id INTEGER PRIMARY KEY AUTOINCREMENT, msgID INTEGER, userID INTEGER, content TEXT, crtime TEXT);
CREATE TABLE IF NOT EXISTS qihua_flowtype (type INTEGER, subtype INTEGER, name TEXT, sortorder INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_flowinstruction (flowtype INTEGER PRIMARY KEY, url TEXT);
CREATE TABLE IF NOT EXISTS qihua_flowdriver (userid INTEGER, crtime TEXT);
CREATE TABLE IF NOT EXISTS qihua_carinfo (carNumber TEXT, carType INTEGER DEFAULT 0, carBrand TEXT, carModel TEXT, crtime TEXT, carState INTEGER DEFAULT 0, kmValue INTEGER DEFAULT 0, cardesc TEXT);
CREATE TABLE IF NOT EXISTS qihua_limitinfo (weekday INTEGER, content TEXT, crtime TEXT);
-- who carries out each flow type (flag 0 the executor, 1 the deputy)
CREATE TABLE IF NOT EXISTS qihua_flowmanager (flowType INTEGER, userId INTEGER, flag INTEGER DEFAULT 0);

-- reminders
CREATE TABLE IF NOT EXISTS qihua_recvremind (ID INTEGER PRIMARY KEY AUTOINCREMENT, NotifyId INTEGER DEFAULT 0, SendName TEXT, Subject TEXT, SeeFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, CreateTime TEXT, RecvUsers TEXT, SendUser TEXT, RemintTime TEXT, StopTime TEXT, NotifyMethod INTEGER DEFAULT 0, RemindType INTEGER DEFAULT 1, audiofile TEXT, audiosize INTEGER DEFAULT 0, audioduration INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_sendremind (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, NotifyId INTEGER DEFAULT 0, RemindType INTEGER DEFAULT 1, SendName TEXT, Subject TEXT, SeeFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, CreateTime TEXT, RecvUsers TEXT, SendUser TEXT, RemintTime TEXT, StopTime TEXT, NotifyWho INTEGER DEFAULT 0, sendfail INTEGER DEFAULT 0, draftflag INTEGER DEFAULT 0, result TEXT, audiofile TEXT, audiosize INTEGER DEFAULT 0, audioduration INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_reminddetail (remindid INTEGER, member TEXT, membercount TEXT, endflag TEXT DEFAULT '0', starttime TEXT, method TEXT);

-- telephone notices and their replies
CREATE TABLE IF NOT EXISTS qihua_telnotice (ID INTEGER PRIMARY KEY AUTOINCREMENT, ServID INTEGER DEFAULT 0, Subject TEXT, SendUser TEXT, SendName TEXT, RecvUsers TEXT, CreateTime TEXT, StopTime TEXT, NeedAnswer INTEGER DEFAULT 0, RepeatTimes INTEGER DEFAULT 0, RepeatInteval INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0, EndFlag INTEGER DEFAULT 0, Deleted INTEGER DEFAULT 0, draftflag INTEGER DEFAULT 0, sendflag INTEGER DEFAULT 0, recvflag INTEGER DEFAULT 0, audiofile TEXT, audioduration INTEGER DEFAULT 0, audiosize INTEGER DEFAULT 0, sendfail INTEGER DEFAULT 0, NotReceive TEXT, NotJoin TEXT, Joined TEXT, Received TEXT, NotDecide TEXT, mychoide INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_telnoticereply (ID INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, CreateTime TEXT, MsgID INTEGER, MsgType TEXT, SendContent TEXT);

-- conference calls and their members
CREATE TABLE IF NOT EXISTS qihua_meeting (ID INTEGER PRIMARY KEY AUTOINCREMENT, Creator TEXT, Subject TEXT, ConfId TEXT, ConfTermId TEXT, CreateTime TEXT, EndTime TEXT, EndFlag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_meetinguser (MeetingID INTEGER, Account TEXT, name TEXT, moble TEXT, isincompany INTEGER DEFAULT 1);

-- calls (status 1-6), the phone book copy, local notifications
CREATE TABLE IF NOT EXISTS qihua_call (ID INTEGER PRIMARY KEY AUTOINCREMENT, calluser TEXT, callnumber TEXT, callname TEXT, status INTEGER DEFAULT 0, calltime TEXT, duration INTEGER DEFAULT 0, Outcall INTEGER DEFAULT 0, videoflag INTEGER DEFAULT 0, topstn INTEGER DEFAULT 0, deviceType INTEGER DEFAULT 0, SeeFlag INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS Qihua_LocalCall (id TEXT, number TEXT, name TEXT, litter TEXT);
CREATE TABLE IF NOT EXISTS Qihua_LocalNotication (ID INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER, gid INTEGER, subject TEXT, senduser TEXT, senddate TEXT, type INTEGER);

-- file cabinet, collections, login devices, member showcase
CREATE TABLE IF NOT EXISTS qihua_fileclass (id INTEGER PRIMARY KEY, subject TEXT, fileclass INTEGER DEFAULT 0, parentid INTEGER DEFAULT 0, createtime TEXT);
CREATE TABLE IF NOT EXISTS qihua_companyfile (id INTEGER PRIMARY KEY, filename TEXT, summary TEXT, fileclass INTEGER DEFAULT 0, filepath TEXT, filesize TEXT, createtime TEXT, senduser TEXT, subject TEXT, sendname TEXT, localpath TEXT);
CREATE TABLE IF NOT EXISTS qihua_collect (id INTEGER PRIMARY KEY AUTOINCREMENT, relationid INTEGER DEFAULT 0, subject TEXT, peeruser TEXT, peername TEXT, relationacc TEXT, type INTEGER DEFAULT 0, filepath TEXT, filesize INTEGER DEFAULT 0, duration TEXT, content TEXT, createtime TEXT, picturefile TEXT);
CREATE TABLE IF NOT EXISTS qihua_device (DeviceID TEXT, DevType INTEGER DEFAULT 0, PWinInfo TEXT, MBrand TEXT, MModel TEXT, MClientV TEXT, PClientV TEXT, LoginTime TEXT, ISBlack INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS qihua_usershow (id INTEGER PRIMARY KEY, username TEXT, pictrue TEXT, duty TEXT, compname TEXT, mobile1 TEXT, createtime TEXT, sortindex INTEGER DEFAULT 0, industry TEXT, industryname TEXT, bigpicurue TEXT, jointime TEXT, url TEXT)
