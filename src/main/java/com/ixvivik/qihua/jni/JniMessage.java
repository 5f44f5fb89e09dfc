/*
 * Holds only public static final int codes, grouped by name prefix into separate numbering
 * families: error results (0 to 20), system, device and OS kinds, service kinds, and event
 * numbers. It also holds flow, schedule and reminder parameter keys and states, collection types,
 * approval and app-message kinds, banner fields, picture kinds and visibility (SEEINFO)
 * categories. Event numbers live in two bands, 100000s and 200000s, each subdivided into blocks of
 * a hundred. No methods or shared state exist, so nothing here depends on call order; the only
 * rule to keep is each number's meaning within its own family.
 */
package com.ixvivik.qihua.jni;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but an instance carries
 * nothing because every field is static.
 */
public class JniMessage {
	/**
	 * Each field is a compile-time constant, so Java copies its value into any class that reads it
	 * at compile time; changing a number here has no effect on already compiled callers until they
	 * are rebuilt too.
	 */
	public final static int _ERROR_OK = 0;	
	public final static int _ERROR_CONNECT_TO_SERVR = 1;	
	public final static int _ERROR_INVALID_RESPONSE = 2;	
	public final static int _ERROR_USER_NOT_EXIST = 3;	
	public final static int _ERROR_PASSWORD_WRONG = 4;	
	public final static int _ERROR_REGISTER_WRONG = 5;	
	public final static int _ERROR_SYSTEM_ERROR = 6;	
	public final static int _ERROR_NO_COMPANY = 7;	
	public final static int _ERROR_CANT_GETDEPT = 8;	
	public final static int _ERROR_CANT_GETUSER = 9;	
	public final static int _ERROR_CANT_GETEMP = 10;	
	public final static int _ERROR_VERSION_ERR = 11;	
	public final static int _ERROR_NO_CONFEREENCE = 12;	
	public final static int _ERROR_LOCAL_FAIL = 13;	
	public final static int _ERROR_COMPANYEXPIRE = 14;	
	public final static int _ERROR_COMPANYTOOMUCH = 15;	
	public final static int _ERROR_MAX_LOGINTOOERR = 16;	
	public final static int _ERROR_ALREADY_APPROVE = 17;

	/**
	 * The codes 18 to 20 continue the error run without a gap, so the error family covers 0 to 20
	 * with each value used once and a new code would take 21.
	 */
	public final static int _ERROR_INBLACKLIST = 18;

	//黑名单MAC地址#
	public final static int _ERROR_FORBIDDEVICE = 19;

	public final static int _ERROR_ACCOUNTLOCKED = 20;
	
	/**
	 * System identifiers run 0 to 4 with no gaps; they share numbers with other families such as
	 * the device kinds below, so a bare value only has meaning together with its prefix.
	 */
	static public final int SYSTEM_QIHUA = 0;
	static public final int SYSTEM_YANMEI = 1;
	static public final int SYSTEM_TXL = 2;
	static public final int SYSTEM_YQGSJ = 3;
	static public final int SYSTEM_MYFC = 4;

	/**
	 * Device kinds run 0 to 2 and are a different family from the _OS_ codes further down, where 1
	 * and 2 also appear but under other names.
	 */
	static public final int _DEVICE_PHONEEXT = 0;
	static public final int _DEVICE_PC = 1;
	static public final int _DEVICE_MOBILE = 2;
	
	/**
	 * Service kinds run contiguously from 0 to 18, then jump to 201 for _SERVICE_NEWSAPPROVEAUTH.
	 * The numbering differs from the MESSAGENEW_SERVICE_, COLLECION_TYPE_ and SEEINFO_ families.
	 * For example, the board appears as 4 here, 0 in MESSAGENEW_SERVICE_, 6 in COLLECION_TYPE_ and
	 * 2 in SEEINFO_.
	 */
	static public final int _SERVICE_UNKNOWN = 0;
	static public final int _SERVICE_IM = 1;
	static public final int _SERVICE_MSGNEWS = 2;
	static public final int _SERVICE_MSGNOTICE = 3;
	static public final int _SERVICE_MSGBOARD = 4;
	static public final int _SERVICE_CONFERENCE = 5;
	static public final int _SERVICE_CALL = 6;
	static public final int _SERVICE_MSGVOTE = 7;
	static public final int _SERVICE_COMPANYFILE = 8;
	static public final int _SERVICE_TELNOTICE = 9;
	static public final int _SERVICE_REMIND = 10;
	static public final int _SERVICE_FLOW = 11;
	static public final int _SERVICE_USERSHOW = 12;
	static public final int _SERVICE_CONFMANAGER = 13;
	static public final int _SERVICE_APPMSG = 14;
	static public final int _SERVICE_APPROVEMSG = 15;
	static public final int _SERVICE_COLLECTION = 16;
	static public final int _SERVICE_CALLHISTORY = 17;
	static public final int _SERVICE_SCHEDULE = 18;
	static public final int _SERVICE_NEWSAPPROVEAUTH = 201;
	/**
	 * The two request values, 300000 and 400000, lie above both event bands, so neither can equal
	 * any event number declared in this class.
	 */
	static public final int _REQUEST_HTTP_MSG = 300000;
	static public final int _REQUEST_SIP_MSG = 400000;

    
    /**
     * Serves as the base of the 100000 band; the report events that follow use 100001 to 100034
     * with each value taken once, so a new report event would take 100035.
     */
    static public final int  _EVENT_UI_EVT_MSG = 100000;

	static public final int  _EVENT_NETWORK_ERR_OFFLINE = 100001;

    static public final int  _EVENT_RELOGIN_SUCCESS = 100002;  //重连成功
        
    static public final int  _EVENT_REPORT_PRESENCE  = 100003;
	static public final int  _EVENT_REPORT_COMPNOTICE = 100004;
	static public final int  _EVENT_REPORT_KICKOUT = 100005;  //被踢出
	static public final int  _EVENT_REPORT_SERVERVERSION = 100006;
	static public final int  _EVENT_REPORT_REMOVEMYSELF = 100007; //被群主移出 通讯录組
	static public final int  _EVENT_REPORT_REMOVECOMPUSER = 100008; //删除通讯录成员
	static public final int  _EVENT_REPORT_ADDCOMPUSER = 100009; //添加通讯录成员
	static public final int  _EVENT_REPORT_CHANGEPASSWORD = 100010; //修改密码
	static public final int  _EVENT_REPORT_SQLERROR = 100011; //Sql错误
	static public final int  _EVENT_REPORT_SOCKERROR = 100012; //sock错误
	static public final int  _EVENT_REPORT_DNSERROR = 100013; //dns错误
	static public final int  _EVENT_REPORT_COMPNEWS = 100014;
	static public final int  _EVENT_REPORT_WEBRTCMSG = 100015;
	static public final int  _EVENT_REPORT_COMMONGROUP_ADD = 100016; //常用组增加
	static public final int  _EVENT_REPORT_COMMONGROUP_DEL = 100017; //常用组删除
	static public final int  _EVENT_REPORT_COMMONGROUP_MOD = 100018; //修改组名
	static public final int  _EVENT_REPORT_RESETTABLE = 100019; //重置通信录表

	static public final int  _EVENT_REPORT_COMTELNOTIFY = 100020; //通知公告
	static public final int  _EVENT_REPORT_COMREMIND = 100021; //通知提醒

	static public final int  _EVENT_REPORT_CHANGESEEINFO = 100022; //修改可见权限
	static public final int  _EVENT_REPORT_COMPANYPROGRESS = 100023; //获取企业下载进度
	static public final int  _EVENT_REPORT_CHANGEONLINE = 100024; //离线在线切换完会回调
	static public final int  _EVENT_REPORT_CNSUMMARY = 100025;
	static public final int  _EVENT_REPORT_APPMSG = 100026;
	static public final int _EVENT_REPORT_BLACKME = 100027;
	static public final int _EVENT_REPORT_SERVKICKOUT = 100028;
	static public final int  _EVENT_REPORT_COMEFLOWMSG = 100029;
	static public final int  _EVENT_REPORT_COMEALLROVEMSG = 100030;
	static public final int  _EVENT_REPORT_DELETECONFSUMMARY = 100031;
	static public final int  _EVENT_REPORT_COMPSCHEDULE = 100032;
	static public final int  _EVENT_REPORT_SCHEDULEREMIND = 100033;
	/**
	 * Ends the contiguous report run; the call, message, group and conference events further down
	 * reuse the same band in sub-blocks 1001xx, 1002xx, 1003xx and 1004xx.
	 */
	static public final int  _EVENT_REPORT_QRUSERINFO = 100034;

    /**
     * Serves as the base of the response band. The values 200001 to 200047 are each used once,
     * though they are not declared in numeric order, so scan the whole list before picking a new
     * number.
     */
    static public final int  _EVENT_UI_RES_MSG = 200000;
	static public final int  _EVENT_RES_INTERMSG = 200001;
	static public final int  _EVENT_RES_LOGIN = 200002;
	static public final int  _EVENT_RES_GETCOMPANY  = 200003;
	static public final int  _EVENT_RES_GETOFFLINEMSG  = 200004;
	static public final int  _EVENT_RES_GETPRESENCE  = 200005;
	static public final int  _EVENT_RES_CANCELPRESENCE = 200006;
	static public final int  _EVENT_RES_DOWNLOADVERSION  = 200007;
	static public final int  _EVENT_RES_SETAPNSTOKEN = 200008;
	static public final int  _EVENT_RES_CHANGEPASSWORD = 200009;
	static public final int  _EVENT_RES_CHANGEMOBILE = 200010;
	static public final int  _EVENT_RES_SENDCHECKCODE = 200011;
	static public final int  _EVENT_RES_SENDSMS = 200012;
	static public final int  _EVENT_RES_SENDLOGFILE = 200013;
	static public final int  _EVENT_RES_CHANGEPHONEEXT = 200014;

	static public final int  _EVENT_RES_GETCOMPANYNOTICE  = 200015;
	/**
	 * 200017 is declared before 200016, so source order does not follow numeric order here.
	 */
	static public final int  _EVENT_RES_REVOKEMSGNOTICE = 200017;
	static public final int  _EVENT_RES_SENDMSGNOTICE = 200016;
	static public final int  _EVENT_RES_SENDMSGBOARD = 200018;  //留言板
	static public final int  _EVENT_RES_REVOKEMSGBOARD = 200019;

	static public final int  _EVENT_RES_GETCOMPANYNEWS = 200020;
	static public final int  _EVENT_RES_SENDMSGNEWS = 200021;
	static public final int  _EVENT_RES_REVOKEMSGNEWS = 200022; //动态
	static public final int  _EVENT_RES_APPROVEMSGNEWS = 200023; //审批
	static public final int  _EVENT_RES_GETBANNERINFO = 200024; //获取横幅通知

	static public final int  _EVENT_RES_GETNEWSTIMES = 200025;
	static public final int  _EVENT_RES_DOWNLOACPIC = 200026;
	static public final int  _EVENT_RES_GECOMPANYFILE = 200027;
	static public final int  _EVENT_RES_SETSEEINFO = 200028;  //设置可见权限
	static public final int  _EVENT_RES_DOWNLOADFILE = 200029;
	static public final int  _EVENT_RES_FWMSGNOTICE = 200030;
	static public final int  _EVENT_RES_GETAPPMSG = 200031;
	static public final int  _EVENT_RES_GETCNSUMMARY = 200032;
	static public final int  _EVENT_RES_SENDCNSUMMARY = 200033;
	static public final int  _EVENT_RES_APPENDCNUSER = 200034;
	static public final int  _EVENT_RES_JOINCNUSER = 200035;
	/**
	 * 200046 sits between 200035 and 200036 in the source, while 200047 appears further down for
	 * _EVENT_RES_CHANGEEMAIL.
	 */
	static public final int  _EVENT_RES_FWCONFSUMMARY = 200046;

	static public final int  _EVENT_RES_ADDBLACKDEVICE = 200036;
	static public final int _EVENT_RES_RMBLACKDEVICE = 200037;
	static public final int  _EVENT_RES_GETLOGINDEVICE = 200038;
	static public final int  _EVENT_RES_KICKOUTDEVICE = 200039;

	static public final int  _EVENT_RES_MOFIDYNOTICE = 200040;
	static public final int  _EVENT_RES_GETUSERSHOW = 200041;
	static public final int  _EVENT_RES_APPROVECONFLEAVE = 200042;
	static public final int _EVENT_RES_CHANGELOGINMOBILE = 200043;
	static public final int _EVENT_RES_GETHISTORYMSG = 200044; //取历史消息
	static public final int _EVENT_RES_SETQRUSERINFO = 200045; //设置二维码用户信息

	/**
	 * 200047 is the highest value in the 2000xx run, so the next free response number there is
	 * 200048.
	 */
	static public final int _EVENT_RES_CHANGEEMAIL = 200047;
	
	/**
	 * The 2003xx block holds conference responses from 200301 upward, with each value used once
	 * through 200329.
	 */
	static public final int  _EVENT_RES_CREATECONF = 200301;
	static public final int  _EVENT_RES_INVITETOCONF = 200302;
	static public final int  _EVENT_RES_DELCONFUSER = 200303;
	static public final int  _EVENT_RES_CLOSECONF = 200304;
	static public final int  _EVENT_RES_ENTERCONF = 200305;
	static public final int _EVENT_RES_SETCONFMUTE = 200306;
	static public final int  _EVENT_RES_CONFHIST = 200307;
	static public final int  _EVENT_RES_CONFINFO = 200308;
	static public final int  _EVENT_RES_CONFHANGUP = 200309;
	static public final int  _EVENT_RES_DISPLAYCONF = 200310;
	static public final int  _EVENT_RES_CREATEVIDEOCONF = 200311;
	static public final int  _EVENT_RES_EXITVIDEOCONF = 200312;
	static public final int _EVENT_RES_ANSVIDEOCONF = 200313;
	static public final int _EVENT_RES_SEECONFMEMBER = 200314;
	static public final int _EVENT_RES_SENDCONFDOC = 200315;
	static public final int _EVENT_RES_SENDCONFDISPLAYPIC = 200316;
	static public final int _EVENT_RES_SENDCONFLASER = 200317;
	static public final int _EVENT_RES_SENDCONFLINE = 200318;
	static public final int _EVENT_RES_SENDCONFMSG = 200319;
	static public final int _EVENT_RES_CONFREQUESTSPEAK = 200320;
	static public final int _EVENT_RES_DOWNLOADSHAREDOC = 200321;
	static public final int _EVENT_RES_REQUESTCHAIRMAN = 200322;
	static public final int _EVENT_RES_RELEASECHAIRMAN = 200323;
	static public final int _EVENT_RES_CONFTOMOBILE = 200324;
	static public final int _EVENT_RES_OPENCONFVIDEO = 200325;
	static public final int _EVENT_RES_CLOSECONFVIDEO = 200326;
	static public final int _EVENT_RES_UPDATECONFVIDEOWND = 200327;

	/**
	 * These two values extend the conference response block to 200329 without leaving a gap.
	 */
	static public final int _EVENT_RES_HSTCONFCREATE = 200328;
	static public final int _EVENT_RES_HSTCONFINVITE = 200329;

	/**
	 * The 2002xx group responses cover 200201 to 200210. 200203 is missing here but is declared
	 * further down as _EVENT_RES_MODIFYGROUP, so the block has no holes.
	 */
	static public final int  _EVENT_RES_GETGROUP = 200201;
	static public final int  _EVENT_RES_CREATEGROUP = 200202;
	static public final int  _EVENT_RES_DROPGROUP = 200204;
	static public final int  _EVENT_RES_ADDGROUPUSER = 200205;
	static public final int  _EVENT_RES_DELGROUPUSER = 200206;
	static public final int  _EVENT_RES_LEAVEGROUP = 200207;
	static public final int  _EVENT_RES_GROUPANSWER = 200208;
	static public final int  _EVENT_RES_RECVINVITE = 200209;
	static public final int  _EVENT_RES_GROUPCHANGEMANAGER = 200210;

	/**
	 * The 2001xx block covers 200101 to 200106; in each add, remove and get trio, the get value is
	 * the lowest of the three even though it is declared last.
	 */
	static public final int _EVENT_RES_ADDCOMMONUSE = 200102;
	static public final int _EVENT_RES_REMCOMMONUSE = 200103;
	static public final int _EVENT_RES_GETCOMMONUSE = 200101;
	static public final int _EVENT_RES_ADDCOLLECTION = 200105;
	static public final int _EVENT_RES_GETCOLLECTION = 200104;
	static public final int _EVENT_RES_REMCOLLECTION = 200106;

	/**
	 * The 2004xx block starts at 200400 rather than at 01 as the 2001xx, 2002xx and 2003xx blocks
	 * do, and runs to 200404.
	 */
	static public final int _EVENT_RES_GETCOMMONGROUP = 200400;
	static public final int _EVENT_RES_CREATECOMMONGROUP = 200401;
	static public final int _EVENT_RES_MODIFYCOMMONGROUPNAME = 200402;
	static public final int _EVENT_RES_MODIFYCOMMONGROUPUSER = 200403;
	static public final int _EVENT_RES_REMOVECOMMONGROUP = 200404;

	/**
	 * By number, 100211 lies in the 1002xx message-event block and just follows 100210, not in the
	 * 200000 response band that its RES prefix shares with the names around it.
	 */
	static public final int _EVENT_RES_REVOKEMSG = 100211; //消息撤回

    /**
     * Call events occupy 100101 to 100115 with each value used once.
     */
    static public final int  _EVENT_COMING_CALL = 100101;
    static public final int  _EVENT_CLEAR_CALL = 100102;
    static public final int  _EVENT_CALL_FAILE = 100103;
    static public final int  _EVENT_CALL_RINGING = 100104;
    static public final int  _EVENT_CALL_ANSWER = 100105;
    static public final int  _EVENT_CALL_NOANSWER = 100106;
    static public final int  _EVENT_CALL_RELEASE = 100107;
    static public final int  _EVENT_COMING_CALLBUSY = 100108;
    static public final int  _EVENT_CALL_NETINFO = 100109;
    static public final int  _EVENT_OPEN_VIDEO = 100110;
    static public final int  _EVENT_CLOSE_VIDEO = 100111;
    static public final int  _EVENT_ALLOW_VIDEO = 100112;
    static public final int  _EVENT_NOALLOW_VIDEO = 100113;
    static public final int  _EVENT_INFO_OPENVIDEO = 100114;
    static public final int  _EVENT_INFO_CLOSEVIDEO = 100115;
    
    /**
     * Message events fill 100201 to 100211, but the two lowest, 100201 and 100202, are declared
     * after 100210 and 100211 sits further up, so read the whole file to see the block.
     */
    static public final int  _EVENT_COMING_MSG = 100203;
    static public final int  _EVENT_COMING_MSGFILE = 100204;
    static public final int  _EVENT_USER_LOGO = 100205;
    static public final int _EVENT_SENDFILE_PROGRESS = 100206;
    static public final int _EVENT_GETFILE_PROGRESS = 100207;
    static public final int _EVENT_SENDMSG_OK = 100208;
    static public final int _EVENT_SENDMSGFILE_OK = 100209;
    static public final int _EVENT_RES_UPLOADUSERLOGO = 100210;

    
    /**
     * 100202 and 100201 complete the low end of the 1002xx block; note that the file-send failure
     * takes the lower number of the two.
     */
    static public final int _EVENT_SENDMSG_FAIL = 100202;
    static public final int  _EVENT_SENDMSGFILE_FAIL = 100201;

    /**
     * Conference events occupy 100401 to 100422 with each value used once.
     */
    static public final int _EVENT_ENTER_CONF = 100401;
    static public final int _EVENT_LEAVE_CONF = 100402;
    static public final int _EVENT_CONF_REFUSE = 100403;
    static public final int _EVENT_CONF_TIMEOUT = 100404;
    static public final int _EVENT_CONF_RING = 100405;
    static public final int _EVENT_CONF_REENTER = 100406;
    static public final int _EVENT_CONF_DISCONNECT = 100407;
    static public final int _EVENT_CONF_END = 100408;
    static public final int _EVENT_CONF_MEETING = 100409;
    static public final int _EVENT_CONF_HANGUPED = 100410;
    static public final int _EVENT_CONF_DELETED = 100411;
    static public final int _EVENT_HANGUP_CONF = 100412;
    static public final int _EVENT_COMING_VIDEOCONF = 100413;
    static public final int _EVENT_CONF_COMINGSHAREDOC = 100414;
    static public final int _EVENT_CONF_PAGE = 100415;
    static public final int _EVENT_CONF_USERMSG = 100416;
    static public final int _EVENT_CONF_LASER = 100417;
    static public final int _EVENT_CONF_WBLINE = 100418;
    static public final int _EVENT_CONF_REQUESTSPEAK = 100419;
    static public final int _EVENT_CONF_USERINFO = 100420;
    static public final int _EVENT_CONF_SETCHAIRMAIN = 100421;
    static public final int  _EVENT_CONF_REMCHAIRMAIN = 100422;

    /**
     * Group events occupy 100301 to 100308, while the responses for group requests sit in the
     * separate 2002xx block.
     */
    static public final int  _EVENT_GROUP_MODIFY = 100301;
    static public final int  _EVENT_GROUP_DROP = 100302;
    static public final int  _EVENT_GROUP_INVITE = 100303;
    static public final int  _EVENT_GROUP_DROPME = 100304;
    static public final int  _EVENT_GROUP_DROPUSER = 100305;
    static public final int  _EVENT_GROUP_ANSWER = 100306;
    static public final int  _EVENT_GROUP_ADDUSER = 100307;
    static public final int  _EVENT_GROUP_CHANGEMANAGER = 100308;
    
    /**
     * 200203 fills the gap left in the 2002xx group-response block above.
     */
    static public final int  _EVENT_RES_MODIFYGROUP = 200203;
    /**
     * Telephone-notice responses cover 200600 to 200606 and are declared out of order: 200606
     * comes first and 200600 last.
     */
    static public final int  _EVENT_RES_SENDTELNOTICEREPLY = 200606;
	static public final int  _EVENT_RES_FETCHTELNOTICERESULT = 200602;
	static public final int  _EVENT_RES_REVOKETELNOTICE = 200603;
	static public final int  _EVENT_RES_RECALLTELNOTICE = 200604;
	static public final int  _EVENT_RES_UPRESULTTELNOTICE = 200605;
	static public final int  _EVENT_RES__SENDTELNOTICE = 200601;
	static public final int  _EVENT_RES_GETTELNOTICE = 200600;
	/**
	 * Schedule responses cover 200800 to 200803.
	 */
	static public final int  _EVENT_RES_GETSCHEDULE = 200800;
	static public final int  _EVENT_RES_SENDSCHEDULE = 200801;
	static public final int  _EVENT_RES_REVOKESCHEDULE = 200802;
	static public final int  _EVENT_RES_GETSCHREMIND = 200803;

	/**
	 * Remind responses form a sub-block from 200620 to 200622 inside the 2006xx range, clear of
	 * the notice values 200600 to 200606.
	 */
	static public final int  _EVENT_RES_SENDREMIND = 200621;
    static public final int  _EVENT_RES_GETREMIND = 200620;

	static public final int  _EVENT_RES_GETREMINDDETAIL = 200622;

	/**
	 * Flow responses cover 200700 to 200711 with each value used once, spread in mixed order over
	 * the following lines.
	 */
	static public final int  _EVENT_RES_GETFLOW = 200700;
	static public final int  _EVENT_RES_UPLOADUSERFLOWINFO = 200704;
	static public final int  _EVENT_RES_APPROVEFLOW = 200703;

    static public final int _EVENT_RES_REVOKEFLOW = 200702;
	static public final int _EVENT_RES_SENDFLOW = 200701;
	static public final int _EVENT_RES_FLOWOUTCAR = 200706;
	static public final int _EVENT_RES_FLOWCLOSECAR = 200707;
	static public final int _EVENT_RES_FLOWFINISH = 200708;
	static public final int _EVENT_RES_FLOWCANCEL = 200709;
	static public final int _EVENT_RES_SENDFLOWTEXT = 200710;
    static public final int _EVENT_RES_REMFLOWTEXT = 200711;
	static public final int _EVENT_RES_SETFLOWTEXT = 200705;
	
	/**
	 * Flow kinds start at 1, not 0.
	 */
	static public final int  FLOW_TYPE_CAR = 1;
    static public final int  FLOW_TYPE_SEAL = 2;
	
	//所有我相关的消息
	static public final int MESSAGENEW_SERVICE_BOARD = 0;		//留言板
	static public final int MESSAGENEW_SERVICE_VOTE = 1;		//投票 吧
	static public final int MESSAGENEW_SERVICE_NOTICE = 2;		//通知公告
	static public final int MESSAGENEW_SERVICE_NEWS = 3;		//动态 吧
	static public final int MESSAGENEW_SERVICE_CALL = 4;		//最近来电 吧
	static public final int MESSAGENEW_SERVICE_CONF = 5;		//会议
	static public final int MESSAGENEW_SERVICE_APPROVENEWS = 6;		//动态审批
	static public final int MESSAGENEW_SERVICE_TELNOTICE = 7;		//运营商推送 吧
	static public final int MESSAGENEW_SERVICE_REMIND = 8;		//提醒管理 吧
	static public final int MESSAGENEW_SERVICE_APPMSG = 9;		//审批管理 吧
	static public final int MESSAGENEW_SERVICE_CNNOTICE = 10;		//扫描收发 吧

	/**
	 * Together with the board entry declared just above, MESSAGENEW_SERVICE_ runs contiguously
	 * from 0 to 15.
	 */
	static public final int MESSAGENEW_SERVICE_CNSUMMARY = 11;
	static public final int  MESSAGENEW_SERVICE_FLOW = 12;

	static public final int  MESSAGENEW_SERVICE_APPROVE = 13;
	static public final int  MESSAGENEW_SERVICE_SCHEDULE = 14;
    static public final int  MESSAGENEW_SERVICE_SCHREMIND = 15;

	/**
	 * Reminder-target values run 1 to 3.
	 */
	static public final int REMINDWHO_ALL_JOIN = 1;
	static public final int REMINDWHO_REMIND_SELF = 2;
	static public final int REMINDWHO_REMIND_BOTH = 3;

	/**
	 * Reminder-source values run 1 to 5.
	 */
	static public final int REMINDTYPE_SELF_DEFINE = 1;
	static public final int REMINDTYPE_FROM_COMMON_NOTIFY = 2;
	static public final int REMINDTYPE_FROM_CONF_NOTIFY = 3;
	static public final int REMINDTYPE_FROM_ACTIVITY_NOTIFY = 4;
	static public final int REMINDTYPE_FROM_TEL_NOTIFY = 5;

	//扫描宝
	static public final int COLLECION_TYPE_MSG = 0;//消息
	/**
	 * The collection family begins at 0 with the message entry declared just above and runs
	 * contiguously to 8.
	 */
	static public final int COLLECION_TYPE_PIC = 1;//照片
	static public final int COLLECION_TYPE_FILE = 2;//文件
	static public final int COLLECION_TYPE_AUDIO = 3;//音频
	static public final int COLLECION_TYPE_VIDEO = 4;//视频
	static public final int COLLECION_TYPE_NOTICE = 5;//通知
	static public final int COLLECION_TYPE_BOARD = 6;//留言		
	static public final int COLLECION_TYPE_NEWS = 7;//动态		
	static public final int COLLECION_TYPE_CNSUMMARY = 8;//扫描收发

	/**
	 * Flow states cover 1 to 7, each once, but 4 to 6 are declared in reverse order (6, 5, 4), so
	 * the source order does not match the numbers.
	 */
	static public final int FLOW_STATE_AUTHALLOW = 1;		//认证可用
	static public final int FLOW_STATE_AUTHNOTALLOW = 2;	//认证不可用
	static public final int FLOW_STATE_AUTHREJECT = 3;		//认证被拒绝
	static public final int FLOW_STATE_FINISHCANCEL = 6;	//流程作废
	static public final int FLOW_STATE_FINISHFAIL = 5;		//使用结果 失败
	static public final int FLOW_STATE_FINISHOK = 4;		//使用结果 成功
	static public final int FLOW_STATE_OUTCAR = 7;		//车牌

	/**
	 * Flow parameter keys run 1 to 11. The schedule keys below reuse 1 to 10, so the same key
	 * number means different fields depending on whether a flow or a schedule is being built.
	 */
	static public final int FLOW_PARAM_DOCFILE = 1;	     //文件id 
	static public final int FLOW_PARAM_DRIVERMAN = 2;	     //使用人员
	static public final int FLOW_PARAM_STARTTIME = 3;	     //开始时间
	static public final int FLOW_PARAM_ENDTIME = 4;	     //结束时间
	static public final int FLOW_PARAM_USECARTYPE = 5;	 //用车类型 0:  出差  1:  租车
	static public final int FLOW_PARAM_FROMPLACE = 6;	 //出发地点  可为空
	static public final int FLOW_PARAM_TOPLACE = 7;		 //目的地点  可为空
	static public final int FLOW_PARAM_PASSPLACE = 8;	 //途经地点 可为空
	static public final int FLOW_PARAM_PERSONCOUNT = 9; //人员数量 可为空
	static public final int FLOW_PARAM_SEALTYPE = 10;	 //印章用途  可为空
	static public final int FLOW_PARAM_SEALCOUNT = 11;	 //用印份数  可为空

	/**
	 * Schedule parameter keys run 1 to 10, parallel to but separate from the flow keys above.
	 */
	static public final int SCHEDULE_PARAM_RECVUSERS = 1;	     //通知人员json格式#
	static public final int SCHEDULE_PARAM_STARTTIME = 2;	     //开始时间#
	static public final int SCHEDULE_PARAM_ENDTIME = 3;	         //结束时间#
	static public final int SCHEDULE_PARAM_REPEATTYPE = 4;	     //日程重复的类型#
	static public final int SCHEDULE_PARAM_REPEATTEXT = 5;	     //日程重复多久#
	static public final int SCHEDULE_PARAM_REPEATLAST = 6;	         //日程重复时间#
	static public final int SCHEDULE_PARAM_REMINDTYPE = 7;	         //日程提醒类型#
	static public final int SCHEDULE_PARAM_REMINDTEXT = 8;	         //日程提醒具体内容#
	static public final int SCHEDULE_PARAM_ENDTYPE = 9;	         //日程质量评定选项类型#
	static public final int SCHEDULE_PARAM_ENDTEXT = 10;	         //日程质量评定选项#

	//app消息
	static public final int APPROVE_TYPE_CREATENEWS = 1;		//动态授权申请#
	/**
	 * Together with the entry declared just above, approval kinds run 1 to 3.
	 */
	static public final int APPROVE_TYPE_CONFLEAVE = 2;		//申请离场#
	static public final int APPROVE_TYPE_CREATEFLOW = 3;		//审批流#

	/**
	 * App-message kinds run 1 to 6 in two groups of three; 1 to 3 share the news prefix and 4 to 6
	 * the leave prefix.
	 */
	static public final int APPMSG_NEWSAPPROVAL = 1;	//动态投稿
	static public final int APPMSG_NEWSALLOW = 2;	        //动态授权
	static public final int APPMSG_NEWSREJECT = 3;	         //动态拒绝授权

	static public final int APPMSG_CNASKLEAVE = 4;	                //申请离场
	static public final int APPMSG_CNLEAVEALLOW = 5;	         //通过离场申请
	static public final int APPMSG_CNLEAVENOALLOW = 6;	         //拒绝离场申请

	/**
	 * Banner field indexes run 0 to 2.
	 */
	static public final int _DEFAULT_BANNER_TITLE = 0;	         //横幅label
	static public final int _DEFAULT_BANNER_PICTURE = 1;	         //图片fileid
	static public final int _DEFAULT_BANNER_URL = 2;	         //地址

	/**
	 * 7 fills the gap in the SEEINFO_ family declared further down, which otherwise uses 1 to 6
	 * and 8 to 12; together they cover 1 to 12.
	 */
	static public final int SEEINFO_APPMSG = 7;	   //审批消息

	/**
	 * Picture kinds run 1 to 3.
	 */
	static public final int _PICTURE_TYPE_SENDMSG = 1;	   //发消息上传照片
	static public final int _PICTURE_TYPE_UPLOADLOGO = 2;	   //上传头像
	static public final int _PICTURE_TYPE_SENDNEWS = 3;	   //发动态上传照片

	/**
	 * OS codes run 1 to 3 but are declared in the order 2, 1, 3; this family is distinct from the
	 * _DEVICE_ kinds even where numbers coincide.
	 */
	static public final int _OS_ANDROID_MOBILE = 2;	   //android

	static public final int _OS_WINDOWS = 1;	   //windows
	static public final int _OS_IOS_MOBILE = 3;	   //ios

	/**
	 * Visibility categories are declared out of numeric order (1, 3, 4, 6, 5, 2, then 8 to 12);
	 * with SEEINFO_APPMSG above they cover each value from 1 to 12 exactly once.
	 */
	static public final int SEEINFO_NOTICE = 1;	// 通知公告
	static public final int SEEINFO_VOTE = 3;		// 吧开启和关闭
	static public final int SEEINFO_NEWS = 4;		// 动态
	static public final int SEEINFO_REMIND = 6;		// 提醒
	static public final int SEEINFO_TELNOTICE = 5;		// 移动通知
	static public final int SEEINFO_BOARD = 2;		// 留言板
	static public final int SEEINFO_CONFNOTICE = 8;		// 会议通知
	static public final int SEEINFO_CNSUMMARY = 9;		// 扫描收发
	static public final int SEEINFO_FLOW = 10;		// 审批流
	static public final int SEEINFO_SCHEDULE = 11;		// 日程
	static public final int SEEINFO_SCHREMIND = 12;		// 日程提醒
}
