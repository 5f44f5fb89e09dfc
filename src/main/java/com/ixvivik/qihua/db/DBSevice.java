/*
 * Maps rows of the local database to the app's entity classes. Each query goes through bind, which
 * splices the arguments into the SQL text, and then exec, which hands that text to the native
 * layer and gets back a result handle. The handle is read by row and column index and released
 * before every helper returns. list fills the entity fields by reflection from the column list,
 * and one adds limit 1 to it. Most public methods are thin statements over these helpers; some
 * enrich each row with follow-up queries for senders, group icons, members or users.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.gesturelock.set.Device;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.AllyMeni.Usershow;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local data layer: every screen reads the user's database (tables in
 * assets/schema.sql) through these members, which go to the native DB calls of qihuaJni. Values
 * never go into the SQL text: each statement carries ? placeholders and its values go to bind().
 * Lookups of one row give null when there is none; lists are never null.
 */
public class DBSevice {

    /**
     * The native bridge that all SQL and result reading go through.
     */
    public QihuaJni qihuaJni;
    protected Context context;
    /**
     * In the shown code, context and dbName are used only by withItem, which builds a
     * DBServiceNews with the same context, name and bridge.
     */
    protected String dbName;

    /**
     * The page size for the paged member and meeting queries.
     */
    private static final int PAGE = 20;

    /**
     * The column lists double as field names: list maps each entry to the public field of the same
     * name, so a column added here needs a matching field in the entity.
     */
    private static final String USER = "UserID,CompID,Account,Phone1,Phone2,Phone3,PhoneExt,Mobile,Password,Name,FullSpell,InitSpell,Email,Gender,Birthday,Position,"
            + "Note,Areacode,puDuty,user_icon,user_bigicon,Address,Postcode,City,UserRole,UserLevel,UserSerial,Deleted,CreateTime,UpdateTime,SeeFlag,userstate,surname,firstspell";
    /**
     * An entry written as "column alias", such as "istop isTop", fills the field named by the
     * alias.
     */
    private static final String DEPT = "DeptID,CompID,Deptname,ParentID,Leader,Notes,Deleted,SortOrder,CreateTime,istop isTop,topTime,Datetime";
    /**
     * Rows are grouped by parent, with pinned rows first and the newest pin first, then the rest
     * by SortOrder. Each case expression gives NULL to the other group's rows, so each ordering
     * applies only within its group.
     */
    private static final String DEPT_ORDER = " order by ParentID, istop desc, case when istop = 1 then topTime end desc, case when istop = 0 then SortOrder end";
    private static final String MSG = "ID,totype,touser,fromuser,account,content,msgtype,localpath,filepath,filesize,duration,sendtime,sendfail,seeflag,crtime,issend,msgid,isservice,servicetype,imageSize,deviceType";
    private static final String GROUP = "GroupID,GroupAccount,Groupname,UserAccount,CreateTime,Version,mode,Bulletin,forbidexit";
    private static final String NOTICE = "ID,ServID,Type,subtype,Subject,Summary,URL,content,recvdepartments,recvusers,toptime,istop,endtoptime,SendFlag,SendStatus,RecvFlag,Revoke,RevokeName,"
            + "SeeFlag,Deleted,CreateTime,Senduser,sendname,draftflag,isZan,isQueRen,isHuifu,LocalRecordFile,LocalPictureFile,startTime,stopTime,answerTime,place,ConfType,ConfManager,"
            + "audioduration,fwid,modifyid,localDocFile";
    private static final String SUMMARY = "id,ServID,noticeid,subject,JoinUser,content,SendStatus,joinPlace,joinTime,curtime,SendFlag,URL,SeeFlag,Deleted,recvusers,recvdepartments,"
            + "senduser,draftflag,sendName,docfile,localdocfile,fwid,RecvFlag";
    private static final String APPMSG = "ID,fromacc,fromname,msgdesc,msgtime,relationid,servtype,ExtData,deleted,ServID,SeeFlag";
    private static final String APPROVE = "ID,servtype,fromuser,fromname,msgdesc,msgtime,LocalID,ServID,State,ExtData,Reason,Deleted,localtime,SeeFlag";
    /**
     * The columns carry the f. prefix because the approval query joins a second table; list strips
     * the prefix when it matches fields.
     */
    private static final String FLOW = "f.ID,f.servID,f.sendname,f.crtime,f.flowtype,f.draftFlag,f.sendFlag,f.recvFlag,f.seeFlag,f.deleted,f.updatetime,f.sendUser,f.revoke,f.isFast,"
            + "f.handletext,f.handlestate,f.handleflag,f.startTime,f.endTime,f.reason,f.approvalUsers,f.revokeTime,f.useCarType,f.fromPlace,f.toPlace,f.passPlace,f.personCount,"
            + "f.driverMan,f.sendStatus,f.handleFinish,f.approvflag,f.revokeName,f.prompttext,f.canceldesc,f.exeuser,f.docfile,f.localDocFile,f.sealType,f.sealCount";
    private static final String RECVREMIND = "ID,NotifyId,SendName,Subject,SeeFlag,Deleted,CreateTime,RecvUsers,SendUser,RemintTime,StopTime,NotifyMethod,RemindType,audiofile,audiosize,audioduration";
    private static final String SENDREMIND = "ID,ServID,NotifyId,RemindType,SendName,Subject,SeeFlag,Deleted,CreateTime,RecvUsers,SendUser,RemintTime,StopTime,NotifyWho,sendfail,draftflag,"
            + "result,audiofile,audiosize,audioduration";
    private static final String TELNOTICE = "ID,ServID,Subject,SendUser,SendName,RecvUsers,CreateTime,StopTime,NeedAnswer,RepeatTimes,RepeatInteval,SeeFlag,EndFlag,Deleted,draftflag,"
            + "sendflag,recvflag,audiofile,audioduration,audiosize,sendfail,NotReceive,NotJoin,Joined,Received,NotDecide,mychoide";
    private static final String MEETING = "ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndTime,EndFlag";
    private static final String CALL = "ID,calluser,callnumber,callname,status,calltime,duration,Outcall,videoflag,topstn,deviceType,SeeFlag";
    private static final String COLLECT = "id,relationid,subject,peeruser,peername,relationacc,type,filepath,filesize,duration,content,createtime,picturefile";
    private static final String FILE = "id,filename,summary,fileclass,filepath,filesize,createtime,senduser,subject,sendname,localpath";
    private static final String USERSHOW = "id,username,pictrue,duty,compname,mobile1,createtime,sortindex,industry,industryname,bigpicurue,jointime,url";

    public DBSevice(Context context, String dbName, QihuaJni qihuaJni) {
        this.context = context;
        this.dbName = dbName;
        this.qihuaJni = qihuaJni;
    }

    // ---------------------------------------------------------------- query helpers

    /** Puts args into the ? of sql in order: numbers as they are, text quoted by sqlEscapeString, null as NULL. */
    protected String bind(String sql, Object... args) {
        StringBuilder b = new StringBuilder();
        // k walks the arguments in step with each ? found. Every ? in sql takes the next argument,
        // even one inside a quoted literal, so there must be at least as many arguments as ?
        // marks.
        int k = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c != '?') {
                b.append(c);
                continue;
            }
            Object a = args[k++];
            if (a == null) b.append("NULL");
            else if (a instanceof Number) b.append(a);
            else if (a instanceof Boolean) b.append((Boolean) a ? 1 : 0);
            else b.append(DatabaseUtils.sqlEscapeString(a.toString()));
        }
        return b.toString();
    }

    private long exec(String sql, Object... args) {
        // Returns the native result handle; the readers below treat 0 as no result.
        return qihuaJni.DBExecSql(bind(sql, args));
    }

    private void run(String sql, Object... args) {
        // For statements whose result is not read, the handle is released straight after
        // execution.
        qihuaJni.DBRelease(exec(sql, args));
    }

    private int rows(String sql, Object... args) {
        long h = exec(sql, args);
        // Returns the number of result rows, and 0 for a 0 handle. The counters in this class
        // select one id column and use this row count.
        int n = h == 0 ? 0 : qihuaJni.DBGetRecordCount(h);
        qihuaJni.DBRelease(h);
        return n;
    }

    private int intOf(String sql, Object... args) {
        long h = exec(sql, args);
        // Returns the first column of the first row, or 0 when the query gives no handle or no
        // rows, so a missing value and a stored 0 look the same.
        int v = h != 0 && qihuaJni.DBGetRecordCount(h) > 0 ? qihuaJni.DBGetIntValue(h, 0, 0) : 0;
        qihuaJni.DBRelease(h);
        return v;
    }

    private ArrayList<String> strings(String sql, Object... args) {
        ArrayList<String> out = new ArrayList<String>();
        long h = exec(sql, args);
        // Collects column 0 of every row, in result order.
        int n = h == 0 ? 0 : qihuaJni.DBGetRecordCount(h);
        for (int i = 0; i < n; i++) {
            out.add(qihuaJni.DBGetStrValue(h, i, 0));
        }
        qihuaJni.DBRelease(h);
        return out;
    }

    private String strOf(String sql, Object... args) {
        ArrayList<String> l = strings(sql, args);
        // Gives null when no row matched, whereas intOf gives 0.
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Runs "select cols rest" and fills one c per row: each column goes to the public field named
     * by its alias, or by its name after any "x." prefix (case ignored).
     */
    private <T> ArrayList<T> list(Class<T> c, String cols, String rest, Object... args) {
        ArrayList<T> out = new ArrayList<T>();
        // Each field name is cut after the last space or the last dot, whichever comes later. For
        // example, "d.DeptID" matches field DeptID and "e.istop isTop" matches isTop.
        String[] names = cols.split(",");
        Field[] fields = new Field[names.length];
        for (int j = 0; j < names.length; j++) {
            String n = names[j].trim();
            n = n.substring(Math.max(n.lastIndexOf(' '), n.lastIndexOf('.')) + 1);
            for (Field f : c.getFields()) {
                // When several public fields differ only in case, the last one returned by
                // getFields is used.
                if (f.getName().equalsIgnoreCase(n)) fields[j] = f;
            }
        }
        // cols reaches the SQL exactly as given, with its prefixes and aliases; rest holds the
        // from, where, order and limit parts.
        long h = exec("select " + cols + " " + rest, args);
        int n = h == 0 ? 0 : qihuaJni.DBGetRecordCount(h);
        try {
            for (int i = 0; i < n; i++) {
                // Each entity needs a public constructor with no arguments.
                T t = c.newInstance();
                for (int j = 0; j < fields.length; j++) {
                    Class<?> type = fields[j].getType();
                    // The reader is chosen by field type: int and Integer read integers, String
                    // reads text, Date goes through StringUtils.parseDate, and long is parsed from
                    // text, with empty text giving 0. A field of any other type keeps its default
                    // value.
                    if (type == int.class || type == Integer.class) {
                        fields[j].set(t, qihuaJni.DBGetIntValue(h, i, j));
                    } else {
                        String s = qihuaJni.DBGetStrValue(h, i, j);
                        if (type == String.class) fields[j].set(t, s);
                        else if (type == Date.class) fields[j].set(t, StringUtils.parseDate(s));
                        else if (type == long.class) fields[j].set(t, s == null || s.length() == 0 ? 0L : Long.parseLong(s));
                    }
                }
                out.add(t);
            }
        } catch (Exception e) {
            Log.e("DBSevice", "read " + c.getSimpleName(), e);
        }
        qihuaJni.DBRelease(h);
        return out;
    }

    private <T> T one(Class<T> c, String cols, String rest, Object... args) {
        // rest must not carry its own limit, because " limit 1" is appended after it.
        ArrayList<T> l = list(c, cols, rest + " limit 1", args);
        return l.isEmpty() ? null : l.get(0);
    }

    private static String pre(String p, String cols) {
        // Prefixes every column. For example, pre("d.", "a,b") gives "d.a,d.b", and "istop isTop"
        // becomes "d.istop isTop".
        return p + cols.replace(",", "," + p);
    }

    // ---------------------------------------------------------------- users

    public UserInfor getUserInfor(String account) {
        // The one-argument form also finds hidden and deleted users.
        return getUserInfor(account, true);
    }

    /** withHidden false leaves out users that are deleted or not shown. */
    public UserInfor getUserInfor(String account, boolean withHidden) {
        return one(UserInfor.class, USER, "from qihua_userinfo where Account = ?" + (withHidden ? "" : " and SeeFlag = 1 and Deleted = 0"), account);
    }

    public UserInfor getUserInfor(int userId) {
        return one(UserInfor.class, USER, "from qihua_userinfo where UserID = ?", userId);
    }

    public ArrayList<UserInfor> getAllUserInfor() {
        // Only shown, undeleted users are returned, ordered by their full spelling.
        return list(UserInfor.class, USER, "from qihua_userinfo where SeeFlag = 1 and Deleted = 0 order by FullSpell");
    }

    public ArrayList<UserInfor> getFIndUserInfor(String keyword) {
        return getFIndUserInfor(keyword, false);
    }

    /** withNoLogin true also finds users who never logged in (userstate 1). */
    public ArrayList<UserInfor> getFIndUserInfor(String keyword, boolean withNoLogin) {
        // keyword is matched as a substring of the name, both spellings, the account or the mobile
        // number. A % or _ inside it acts as a LIKE wildcard.
        String k = "%" + keyword + "%";
        return list(UserInfor.class, USER, "from qihua_userinfo where SeeFlag = 1 and Deleted = 0" + (withNoLogin ? "" : " and userstate = 0")
                + " and (Name like ? or FullSpell like ? or InitSpell like ? or Account like ? or Mobile like ?) order by FullSpell", k, k, k, k, k);
    }

    public ArrayList<String> getFirstNameByLetter(String letter) {
        // The first letter is compared without regard to case, and each surname appears once.
        return strings("select distinct surname from qihua_userinfo where SeeFlag = 1 and Deleted = 0 and upper(firstspell) = upper(?)", letter);
    }

    public UserInfor getUserByMobel(String phone) {
        // The number may match the mobile or any of the three phone fields. Hidden users count,
        // but deleted ones do not.
        return one(UserInfor.class, USER, "from qihua_userinfo where Deleted = 0 and (Mobile = ? or Phone1 = ? or Phone2 = ? or Phone3 = ?)", phone, phone, phone, phone);
    }

    public boolean isPhoneNumInCompany(String phone) {
        return getUserByMobel(phone) != null;
    }

    public ArrayList<UserInfor> getAllEmpoyeesList(int compId) {
        return list(UserInfor.class, USER, "from qihua_userinfo where SeeFlag = 1 and Deleted = 0 and UserID in "
                + "(select UserID from qihua_employees where CompID = ? and SeeFlag = 1 and Deleted = 0)", compId);
    }

    public String getUserJob(int userId, int deptId) {
        String s = strOf("select Position from qihua_employees where UserID = ? and DeptID = ?", userId, deptId);
        // Returns an empty string instead of null when the user has no row in that department.
        return s == null ? "" : s;
    }

    /** The path of the user's first department from the top, as "top->...->dept"; "" when none. */
    public String getUserDeptStrAll(int userId) {
        ArrayList<Department> depts = getUserDept(userId);
        if (depts.isEmpty()) return "";
        String s = "";
        // Only the user's first department by SortOrder is used. For example, the path A > B > C
        // gives "A->B->C".
        for (Department d : getUserDepartmentNext(depts.get(0).DeptID)) {
            s += (s.length() == 0 ? "" : "->") + d.Deptname;
        }
        return s;
    }

    public String getUserDeptStrDisplay(int userId) {
        ArrayList<Department> depts = getUserDept(userId);
        return depts.isEmpty() ? "" : depts.get(0).Deptname;
    }

    // ---------------------------------------------------------------- departments

    /** The top departments, each with its users and, below it, its sub-departments in the same form (the pickers' tree). */
    public ArrayList<Department> getAllParrentDepartment() {
        // The tree starts from ParentID 0 at node level 1.
        return departmentTree(0, 1);
    }

    /**
     * Each level runs one query for its departments, and each department adds one query for its
     * users and a recursive call for its children, so the cost grows with the size of the tree.
     */
    private ArrayList<Department> departmentTree(int parentId, int node) {
        ArrayList<Department> depts = list(Department.class, DEPT, "from qihua_department where ParentID = ? and Deleted = 0 and SeeFlag = 1" + DEPT_ORDER, parentId);
        for (Department d : depts) {
            // NODE is the depth: top departments get 1, their children 2, and so on.
            d.NODE = node;
            d.users = getUSerInDept(d.DeptID);
            d.childDepts = departmentTree(d.DeptID, node + 1);
            // The back links let a child reach its parent without another lookup.
            for (Department c : d.childDepts) c.parrentDept = d;
        }
        return depts;
    }

    /** Fills out with every shown department, the children of one parent next to each other. */
    public void getDepartment(int parentId, int node, int level, ArrayList<Department> out) {
        // Appends every shown, undeleted department, sorted by ParentID and then by the pinning
        // order.
        out.addAll(list(Department.class, DEPT, "from qihua_department where Deleted = 0 and SeeFlag = 1" + DEPT_ORDER));
    }

    public Department getDeptByDeptId(int deptId) {
        return one(Department.class, DEPT, "from qihua_department where DeptID = ?", deptId);
    }

    public ArrayList<Department> getUserDept(int userId) {
        // The join goes through qihua_employees, so a user in two departments gets two rows,
        // ordered by the SortOrder stored there.
        return list(Department.class, pre("d.", DEPT), "from qihua_department d, qihua_employees e where e.DeptID = d.DeptID and e.UserID = ?"
                + " and e.SeeFlag = 1 and e.Deleted = 0 and d.Deleted = 0 order by e.SortOrder", userId);
    }

    /** The department and its parents, top first: the path the tree opens along. */
    public ArrayList<Department> getUserDepartmentNext(int deptId) {
        ArrayList<Department> path = new ArrayList<Department>();
        Department d = getDeptByDeptId(deptId);
        // The walk goes up by ParentID, inserting each parent at the front. It stops at a ParentID
        // of null or 0, at a parent that is not found, or after 64 levels, which also ends a
        // cycle.
        while (d != null && path.size() < 64) {
            path.add(0, d);
            d = d.ParentID == null || d.ParentID == 0 ? null : getDeptByDeptId(d.ParentID);
        }
        return path;
    }

    public ArrayList<UserInfor> getUSerInDept(int deptId) {
        // The extra employee columns fill each user's department id and pinning fields. The order
        // matches DEPT_ORDER: pinned users first, the newest pin first, then SortOrder.
        return list(UserInfor.class, pre("u.", USER) + ",e.DeptID deptid,e.istop isTop,e.SortOrder,e.topTime", "from qihua_userinfo u, qihua_employees e"
                + " where e.UserID = u.UserID and e.DeptID = ? and u.SeeFlag = 1 and e.SeeFlag = 1 and u.Deleted = 0 and e.Deleted = 0"
                + " order by e.istop desc, case when e.istop = 1 then e.topTime end desc, case when e.istop = 0 then e.SortOrder end", deptId);
    }

    /** Users of the department and of every department below it, each once. */
    public ArrayList<UserInfor> getAllUserInDept(int deptId) {
        // The recursive t starts at deptId and adds child departments until none are left; union
        // drops repeats, so a cycle ends. The outer "in" keeps each user once, even when the user
        // is in several of these departments.
        return list(UserInfor.class, USER, "from qihua_userinfo where SeeFlag = 1 and Deleted = 0 and UserID in (select UserID from qihua_employees"
                + " where Deleted = 0 and DeptID in (with recursive t(id) as (select ? union select DeptID from qihua_department, t where ParentID = t.id) select id from t))", deptId);
    }

    // ---------------------------------------------------------------- chat messages and dialogs

    /** The dialog a message belongs to, seen from me: the group, or the other side. */
    private static final String DIALOG = "case when totype = 1 then touser when fromuser = ? then touser else fromuser end";

    /**
     * Group rows get their ChatGroup and one-to-one rows get the user of their account column.
     * GetNewMessageList sets that column to the peer's account. Service rows get neither.
     */
    private ArrayList<Message> withDialogs(ArrayList<Message> list) {
        for (Message m : list) {
            if (m.isservice == 0 && m.totype == 1) m.chatGroup = GetChatGroupAccont(m.touser);
            else if (m.isservice == 0) m.userInfor = getUserInfor(m.account);
        }
        return list;
    }

    /** The message list: the newest row of each dialog and of each service kind, newest first, with its unread count. */
    public ArrayList<Message> GetNewMessageList(String myAccount) {
        // The account column is replaced by the DIALOG expression, so each row's account is the
        // peer or the group. The inner select keeps the highest ID per dialog, or per servicetype
        // for service rows. myAccount is passed twice because DIALOG appears twice.
        ArrayList<Message> list = withDialogs(list(Message.class, MSG.replace("account", DIALOG + " account"), "from qihua_message where ID in (select max(ID) from qihua_message"
                + " group by isservice, case when isservice = 1 then servicetype else " + DIALOG + " end) order by crtime desc, ID desc", myAccount, myAccount));
        ArrayList<Message> out = new ArrayList<Message>();
        for (Message m : list) {
            // Dialogs whose group or user can no longer be found are left out of the list.
            if (m.isservice == 0 && (m.totype == 1 ? m.chatGroup == null : m.userInfor == null)) continue;
            if (m.isservice == 0) m.MessageCont = rows("select ID from qihua_message where isservice = 0 and seeflag = 0 and fromuser <> ? and " + DIALOG + " = ?", myAccount, myAccount, m.account);
            // The user's UpdateTime field is reused to carry the formatted time of the last
            // message.
            if (m.userInfor != null) m.userInfor.UpdateTime = StringUtils.getNewsData(m.crtime);
            out.add(m);
        }
        return out;
    }

    /**
     * Matches both directions of a one-to-one chat, so callers pass me, peer, peer, me.
     */
    private static final String ONE_TO_ONE = "from qihua_message where isservice = 0 and totype = 0 and ((fromuser = ? and touser = ?) or (fromuser = ? and touser = ?))";
    private static final String IN_GROUP = "from qihua_message where isservice = 0 and totype = 1 and touser = ?";

    public ArrayList<Message> GetListUserMessge(String myAccount, String peerAccount, int pageNo, int pageSize, int extra) {
        // Rows come newest first, from offset pageNo * pageSize + extra. For example, page 2 with
        // pages of 20 and 3 newly arrived messages skips 43 rows.
        return withSenders(list(Message.class, MSG, ONE_TO_ONE + " order by ID desc limit ? offset ?", myAccount, peerAccount, peerAccount, myAccount, pageSize, pageNo * pageSize + extra));
    }

    public ArrayList<Message> GetListUserMessge(String groupAccount, int pageNo, int pageSize, int extra) {
        return withSenders(list(Message.class, MSG, IN_GROUP + " order by ID desc limit ? offset ?", groupAccount, pageSize, pageNo * pageSize + extra));
    }

    public ArrayList<Message> GetListUserSeachMessge(String myAccount, String peerAccount, String keyword) {
        return withSenders(list(Message.class, MSG, ONE_TO_ONE + " and content like ? order by ID desc", myAccount, peerAccount, peerAccount, myAccount, "%" + keyword + "%"));
    }

    public ArrayList<Message> GetListUserSeachMessge(String groupAccount, String keyword) {
        return withSenders(list(Message.class, MSG, IN_GROUP + " and content like ? order by ID desc", groupAccount, "%" + keyword + "%"));
    }

    /** Messages of the dialog after lastId, newest first; type 1 a user, 2 a group. */
    public ArrayList<Message> GetUnReadMessges(String myAccount, String account, int lastId, int type) {
        // Type 2 reads the group dialog; any other type is treated as one-to-one.
        if (type == 2) return withSenders(list(Message.class, MSG, IN_GROUP + " and ID > ? order by ID desc", account, lastId));
        return withSenders(list(Message.class, MSG, ONE_TO_ONE + " and ID > ? order by ID desc", myAccount, account, account, myAccount, lastId));
    }

    public Message GetUserMessage(int id) {
        Message m = one(Message.class, MSG, "from qihua_message where ID = ?", id);
        // The single row is wrapped in a list so withSenders can be reused; it sets the row's
        // userInfor in place.
        if (m != null) withSenders(new ArrayList<Message>(java.util.Collections.singletonList(m)));
        return m;
    }

    /** Each chat message with its sender, whose name and picture the chat shows. */
    private ArrayList<Message> withSenders(ArrayList<Message> list) {
        // Runs one user lookup per message; service rows and rows without a fromuser keep
        // userInfor unset.
        for (Message m : list) if (m.isservice == 0 && m.fromuser != null) m.userInfor = getUserInfor(m.fromuser);
        return list;
    }

    public int getLastMsgId(String account) {
        // Gives 0 when the account has no stored id.
        return intOf("select msgid from qihua_lastmsg where account = ?", account);
    }

    public void updateLastMsgId(String account, int msgId) {
        run("insert or replace into qihua_lastmsg (account, msgid) values (?, ?)", account, msgId);
    }

    public void updateMessageSeeflag(int id) {
        run("update qihua_message set seeflag = 1 where ID = ?", id);
    }

    /** totype 0: the dialog with that user, 1: that group. */
    public void updateMessageSeeFlagRead(int totype, String account) {
        // For a group, every message of the group is marked read. Otherwise, every one-to-one
        // message from or to that account is.
        if (totype == 1) run("update qihua_message set seeflag = 1 where totype = 1 and touser = ?", account);
        else run("update qihua_message set seeflag = 1 where totype = 0 and (fromuser = ? or touser = ?)", account, account);
    }

    public void updateAllMessageListSeeFlagRead() {
        run("update qihua_message set seeflag = 1 where seeflag = 0");
    }

    public void saveMessageLocalPath(int msgid, String fromuser, String touser, String localpath) {
        // Here a message is identified by msgid together with its sender and receiver, not by its
        // local ID.
        run("update qihua_message set localpath = ? where msgid = ? and fromuser = ? and touser = ?", localpath, msgid, fromuser, touser);
    }

    public void DeleteMessage() {
        // Deletes chat messages only; service messages stay.
        run("delete from qihua_message where isservice = 0");
    }

    /** Deletes the dialog of two accounts, or the group's when one of them is a group. */
    public void DeleteUserMessageId(String from, String to) {
        // The arguments are from, to, to, from and then to, which fill both directions and the
        // group clause.
        run("delete from qihua_message where isservice = 0 and ((fromuser = ? and touser = ?) or (fromuser = ? and touser = ?) or (totype = 1 and touser = ?))", from, to, to, from, to);
    }

    public void DeleteGroupMessageId(String groupAccount) {
        run("delete " + IN_GROUP, groupAccount);
    }

    /** Removes the message list entry of the service kind that row msgid belongs to. */
    public void DeleteServiceMessage(int msgid) {
        // The inner select finds the newest row of each service kind, which are the rows
        // GetNewMessageList shows. It keeps the kind whose newest row has this msgid, and every
        // message of that kind is then deleted.
        run("delete from qihua_message where isservice = 1 and servicetype in (select servicetype from qihua_message where ID in"
                + " (select max(ID) from qihua_message where isservice = 1 group by servicetype) and msgid = ?)", msgid); // the tile that shows it
    }

    /** The newest message of each chat dialog, newest first. */
    public ArrayList<Message> getMessageNewContact() {
        // Takes the current account from the native layer, then keeps only the chat entries of the
        // message list.
        String me = qihuaJni.GetUserAccount();
        ArrayList<Message> out = new ArrayList<Message>();
        for (Message m : GetNewMessageList(me)) {
            if (m.isservice == 0) out.add(m);
        }
        return out;
    }

    /** An unread message in the group that names me with "@". */
    public boolean isHasAtMessage(String groupAccount, String myAccount) {
        UserInfor me = getUserInfor(myAccount);
        // Falls back to the account when the user row is missing.
        String name = me == null ? myAccount : me.Name;
        // IN_GROUP is turned into a select by replacing "from". The count covers unseen messages
        // from others whose text contains "@" followed by the name.
        return rows(IN_GROUP.replace("from", "select ID from") + " and seeflag = 0 and fromuser <> ? and content like ?", groupAccount, myAccount, "%@" + name + "%") > 0;
    }

    // ---------------------------------------------------------------- chat groups and common groups

    private ChatGroup withImages(ChatGroup g) {
        if (g != null) {
            // Loads up to four member icons, in the members' SortOrder.
            g.images = strings("select u.user_icon from qihua_chatgroupuser m, qihua_userinfo u where m.GroupID = ? and u.UserID = m.UserID"
                    + " order by m.SortOrder limit 4", g.GroupID);
        }
        return g;
    }

    public ArrayList<ChatGroup> GetAllChatGroup() {
        // Newest groups come first, and each group costs one more query for its icons.
        ArrayList<ChatGroup> l = list(ChatGroup.class, GROUP, "from qihua_chatgroup order by CreateTime desc");
        for (ChatGroup g : l) withImages(g);
        return l;
    }

    public ChatGroup GetChatGroup(int groupId) {
        return withImages(one(ChatGroup.class, GROUP, "from qihua_chatgroup where GroupID = ?", groupId));
    }

    public ChatGroup GetChatGroupAccont(String groupAccount) {
        return withImages(one(ChatGroup.class, GROUP, "from qihua_chatgroup where GroupAccount = ?", groupAccount));
    }

    public int GetChatGroupCount(int groupId) {
        return rows("select UserID from qihua_chatgroupuser where GroupID = ?", groupId);
    }

    private static final String MEMBERS = "from qihua_userinfo u, qihua_chatgroupuser m where m.GroupID = ? and u.UserID = m.UserID";

    /** One page of the members from fromIndex, the owner first. */
    public ArrayList<UserInfor> GetChatGroupPerson(int groupId, String owner, int fromIndex) {
        // An empty keyword makes the pattern "%%", so the page covers every member whose name is
        // not null.
        return searchChatGroupPerson(groupId, owner, fromIndex, "");
    }

    public ArrayList<UserInfor> GetChatGroupAllPerson(int groupId, String owner) {
        // u.Account = ? sorts the owner's row (value 1) before the others (value 0), then by
        // member SortOrder.
        return list(UserInfor.class, pre("u.", USER), MEMBERS + " order by u.Account = ? desc, m.SortOrder", groupId, owner);
    }

    public ArrayList<UserInfor> searchChatGroupPerson(int groupId, String owner, int fromIndex, String keyword) {
        // The argument order follows the ? marks: group, name pattern, owner, page size, offset.
        return list(UserInfor.class, pre("u.", USER), MEMBERS + " and u.Name like ? order by u.Account = ? desc, m.SortOrder limit ? offset ?",
                groupId, "%" + keyword + "%", owner, PAGE, fromIndex);
    }

    public ArrayList<String> GetUserIdInChatGroup(int groupId) {
        return strings("select UserID from qihua_chatgroupuser where GroupID = ? order by SortOrder", groupId);
    }

    private ComGroup withMembers(ComGroup g) {
        if (g != null) {
            // Members are read from qihua_comgroupuser as CommonContact rows, one query per group.
            g.GroupMembers = list(CommonContact.class, "Account,Name,GroupId,isInCompany", "from qihua_comgroupuser where GroupId = ?", g.GroupID);
        }
        return g;
    }

    public ArrayList<ComGroup> getComGroups() {
        ArrayList<ComGroup> l = list(ComGroup.class, "GroupID,GroupAccount,Groupname,CreateTime,friends", "from qihua_comgroup order by CreateTime");
        for (ComGroup g : l) withMembers(g);
        return l;
    }

    public ComGroup getCommGroupById(int groupId) {
        return withMembers(one(ComGroup.class, "GroupID,GroupAccount,Groupname,CreateTime,friends", "from qihua_comgroup where GroupID = ?", groupId));
    }

    // ---------------------------------------------------------------- notices

    /** Notices with their text flags never null: an unset flag reads "0". */
    private ArrayList<Notice> notices(String rest, Object... args) {
        ArrayList<Notice> l = list(Notice.class, NOTICE, rest, args);
        for (Notice n : l) {
            // Only these seven text flags get the "0" default; other text fields may stay null.
            n.Type = flag(n.Type);
            n.SeeFlag = flag(n.SeeFlag);
            n.Deleted = flag(n.Deleted);
            n.SendFlag = flag(n.SendFlag);
            n.SendStatus = flag(n.SendStatus);
            n.Revoke = flag(n.Revoke);
            n.RecvFlag = flag(n.RecvFlag);
        }
        return l;
    }

    private static String flag(String s) {
        return s == null || s.length() == 0 ? "0" : s;
    }

    private Notice oneNotice(String rest, Object... args) {
        // Goes through notices, so the single row gets the same flag defaults.
        ArrayList<Notice> l = notices(rest + " limit 1", args);
        return l.isEmpty() ? null : l.get(0);
    }

    private static final String LIKE3 = " and (Subject like ? or Summary like ? or content like ?)";

    /** type 0 announcements, 1 surveys, 2 notices; sendFlag 0 received, 1 sent (drafts too). */
    public ArrayList<Notice> getNoticeByType(int type, int sendFlag) {
        // Type and SendFlag are bound as text, matching how this table's flags are compared
        // elsewhere, as in Deleted = '0'.
        return notices("from qihua_noticeinfo where Type = ? and SendFlag = ? and Deleted = '0' order by CreateTime desc", "" + type, "" + sendFlag);
    }

    public ArrayList<Notice> searchNoticeByType(int type, int sendFlag, String keyword) {
        String k = "%" + keyword + "%";
        return notices("from qihua_noticeinfo where Type = ? and SendFlag = ? and Deleted = '0'" + LIKE3 + " order by CreateTime desc", "" + type, "" + sendFlag, k, k, k);
    }

    public ArrayList<Notice> getNoticeMeeting(int sendFlag) {
        // Subtype 1 narrows Type 2 to meeting notices.
        return notices("from qihua_noticeinfo where Type = '2' and subtype = 1 and SendFlag = ? and Deleted = '0' order by CreateTime desc", "" + sendFlag);
    }

    public ArrayList<Notice> searchMettingNoticeByType(int type, int sendFlag, String keyword) {
        String k = "%" + keyword + "%";
        return notices("from qihua_noticeinfo where Type = ? and subtype = 1 and SendFlag = ? and Deleted = '0'" + LIKE3 + " order by CreateTime desc", "" + type, "" + sendFlag, k, k, k);
    }

    /** Meeting notices that minutes can name: sent, not drafts, not revoked; keyword null for all. */
    public List<Notice> getRelativeMeetingNotice(String keyword, int from) {
        // A null keyword becomes "%%", which matches every subject that is not null.
        String k = "%" + (keyword == null ? "" : keyword) + "%";
        // limit -1 leaves the count open, so only the offset applies; for example, from = 20 skips
        // the first 20 matches.
        return notices("from qihua_noticeinfo where Type = '2' and subtype = 1 and Deleted = '0' and Revoke = '0' and ifnull(draftflag, 0) = 0"
                + " and Subject like ? order by CreateTime desc limit -1 offset ?", k, from);
    }

    public Notice getNoticeById(int id) {
        return oneNotice("from qihua_noticeinfo where ID = ?", id);
    }

    public Notice getNoticeByServId(int servId) {
        return oneNotice("from qihua_noticeinfo where ServID = ?", servId);
    }

    public void delNoticeById(int id) {
        // This is a soft delete: the row stays with Deleted '1' and drops out of every list that
        // filters on Deleted = '0'.
        run("update qihua_noticeinfo set Deleted = '1' where ID = ?", id);
    }

    public void setNoticeToReadById(int id) {
        run("update qihua_noticeinfo set SeeFlag = '1' where ID = ?", id);
    }

    public void updateAllCompanynotice() {
        run("update qihua_noticeinfo set SeeFlag = '1' where SeeFlag = '0'");
    }

    /**
     * Selects unread, received, undeleted notices of one type; callers count the rows.
     */
    private static final String UNREAD_NOTICE = "select ID from qihua_noticeinfo where SeeFlag = '0' and Deleted = '0' and SendFlag = '0' and Type = ?";

    public int getNoticeNoReadCountByType(int type) {
        return rows(UNREAD_NOTICE, "" + type);
    }

    public int getMeetingMsgNotReadCount(int type) {
        // Works like getNoticeNoReadCountByType, but restricted to meeting notices (subtype 1).
        return rows(UNREAD_NOTICE + " and subtype = 1", "" + type);
    }

    public int GetServicMsgNotReadCount(int servicetype) {
        return rows("select ID from qihua_message where isservice = 1 and servicetype = ? and seeflag = 0", servicetype);
    }

    // ---------------------------------------------------------------- meeting minutes and types

    /** sent true: minutes I wrote (drafts too), false: minutes I received. */
    public ArrayList<ConfNoticeSummary> getMinutesByType(boolean sent) {
        // SendFlag 1 selects sent minutes and 0 received ones, newest curtime first.
        return list(ConfNoticeSummary.class, SUMMARY, "from qihua_confsummary where SendFlag = ? and Deleted = 0 order by curtime desc", sent ? 1 : 0);
    }

    public ArrayList<ConfNoticeSummary> searchConfNoticeSummaryByType(boolean sent, String keyword) {
        String k = "%" + keyword + "%";
        return list(ConfNoticeSummary.class, SUMMARY, "from qihua_confsummary where SendFlag = ? and Deleted = 0 and (subject like ? or content like ?) order by curtime desc", sent ? 1 : 0, k, k);
    }

    public ConfNoticeSummary getConfNoticeSummaryByID(int id) {
        return one(ConfNoticeSummary.class, SUMMARY, "from qihua_confsummary where id = ?", id);
    }

    public ConfNoticeSummary getSummaryByNoticeServerID(int noticeServId) {
        // Minutes are linked to a notice through the notice's ServID, stored in noticeid.
        return one(ConfNoticeSummary.class, SUMMARY, "from qihua_confsummary where noticeid = ? and Deleted = 0", noticeServId);
    }

    public void deleteConNoticeSummary(int id) {
        // This removes the row outright, unlike the soft deletes used for notices.
        run("delete from qihua_confsummary where id = ?", id);
    }

    /** How many minutes for that meeting notice went out (0: none). */
    public int getMeetingSummaryisSend(int noticeServId) {
        // Drafts are not counted.
        return rows("select id from qihua_confsummary where noticeid = ? and Deleted = 0 and ifnull(draftflag, 0) = 0", noticeServId);
    }

    public int getMeetingSummaryNotReadCount() {
        return rows("select id from qihua_confsummary where SeeFlag = 0 and Deleted = 0 and SendFlag = 0");
    }

    public ArrayList<ConfNoticeType> getConfNoticeType() {
        return list(ConfNoticeType.class, "typeId,typeName", "from qihua_conftype order by typeId");
    }

    // ---------------------------------------------------------------- news

    public ArrayList<Companynewsbar> getNewsTitle() {
        // SortIndex is cast to an integer, so "10" sorts after "9" rather than after "1".
        return list(Companynewsbar.class, "NewsBarID,NewsBarName,SortIndex,CreateTime", "from qihua_newsbar order by cast(SortIndex as integer)");
    }

    public void delNewsById(int id) {
        run("delete from qihua_newsinfo where ID = ?", id);
    }

    // ---------------------------------------------------------------- app and approval messages

    /** filter 0 all, 1 news (servtype 1-3), 2 meetings (servtype 4-6). */
    public ArrayList<AppMessage> getAppMessageList(int filter) {
        // Any filter value other than 1 or 2 gives every type.
        String range = filter == 1 ? " and servtype between 1 and 3" : filter == 2 ? " and servtype between 4 and 6" : "";
        return list(AppMessage.class, APPMSG, "from qihua_appmessage where deleted = 0" + range + " order by msgtime desc");
    }

    public AppMessage getAppMessageById(int id) {
        return one(AppMessage.class, APPMSG, "from qihua_appmessage where ID = ?", id);
    }

    public void deleteAppMessage(int id) {
        run("update qihua_appmessage set deleted = 1 where ID = ?", id);
    }

    public int getUnReadAppMessageCount() {
        return rows("select ID from qihua_appmessage where SeeFlag = 0 and deleted = 0");
    }

    private ApproveMsg withItem(ApproveMsg m) {
        if (m == null) return null;
        // Loads the item the approval concerns by ServID: news through a new DBServiceNews, a
        // notice, or a flow. Other types get nothing attached.
        if (m.servtype == 1) m.newsVo = new DBServiceNews(context, dbName, qihuaJni).getNewsByServID(m.ServID);
        else if (m.servtype == 2) m.notice = getNoticeByServId(m.ServID);
        else if (m.servtype == 3) m.yqflowInfo = getFlowInfoBySerID(m.ServID);
        return m;
    }

    public ApproveMsg getApprovalMsg(int id) {
        return withItem(one(ApproveMsg.class, APPROVE, "from qihua_approvemsg where ID = ?", id));
    }

    /** servtype 0 all, 1 news, 2 meeting leave, 3 flows; state 0 waiting, 1 handled (any decision: State 1, 2 or 3). */
    public List<ApproveMsg> getApprovalMsgAll(int servtype, int state) {
        // min(State, 1) maps State 0 to 0 and any positive State to 1, so state 1 picks every
        // handled message. "? = 0 or servtype = ?" lets servtype 0 match all types; the arguments
        // are state, servtype, servtype.
        ArrayList<ApproveMsg> l = list(ApproveMsg.class, APPROVE, "from qihua_approvemsg where Deleted = 0 and min(State, 1) = ? and (? = 0 or servtype = ?) order by msgtime desc",
                state, servtype, servtype);
        // Each row costs one more lookup for its item.
        for (ApproveMsg m : l) withItem(m);
        return l;
    }

    public int getApprovalMsgNotReadCount() {
        return rows("select ID from qihua_approvemsg where SeeFlag = 0 and Deleted = 0");
    }

    // ---------------------------------------------------------------- flows

    private static final String FLOWS = "from qihua_flowinfo f where f.deleted = 0 and (? = 0 or f.flowtype = ?)";
    /**
     * Checks that a comma-list column holds the bound value as a whole item: ",3,12,40," like
     * "%,12,%" matches, while 1 does not match inside 11. The %% becomes % after String.format.
     */
    private static final String HAS_ME = "',' || ifnull(%s, '') || ',' like '%%,' || ? || ',%%'";

    public YqflowInfo getFlowInfoByID(int id) {
        return one(YqflowInfo.class, FLOW, "from qihua_flowinfo f where f.ID = ?", id);
    }

    public YqflowInfo getFlowInfoBySerID(int servId) {
        return one(YqflowInfo.class, FLOW, "from qihua_flowinfo f where f.servID = ?", servId);
    }

    /** Every flow of the user: sent, to approve or to carry out. */
    public List<YqflowInfo> getFlowAll(int flowtype, int userId) {
        // The argument order is flowtype twice for FLOWS, then the user for the sender, approver
        // and executor checks.
        return list(YqflowInfo.class, FLOW, FLOWS + " and (f.sendUser = ? or " + String.format(HAS_ME, "f.approvalUsers") + " or " + String.format(HAS_ME, "f.exeuser")
                + ") order by f.crtime desc", flowtype, flowtype, userId, userId, userId);
    }

    /** Flows I carry out; state 0 all, 1 not done, 2 done (argument order as the callers pass it). */
    public List<YqflowInfo> getInformMeFlowInfo(int state, int type) {
        // State 1 keeps handlestate 1 and state 2 keeps 4 to 7; any other value adds no condition.
        String s = state == 1 ? " and f.handlestate = 1" : state == 2 ? " and f.handlestate in (4, 5, 6, 7)" : "";
        // The user id comes from the native layer, not from a parameter.
        return list(YqflowInfo.class, FLOW, FLOWS + " and f.draftFlag = 0 and " + String.format(HAS_ME, "f.exeuser") + s + " order by f.crtime desc",
                type, type, qihuaJni.GetUserID());
    }

    /** My applications; state 0 all, 1 in approval, 2 approved, 3 to carry out, 4 done, 5 other. */
    public List<YqflowInfo> getMyApplyFlowInfo(int state, int type) {
        String[] states = {"", " and f.handlestate = 0", " and f.handlestate in (2, 3)", " and f.handlestate in (1, 7)", " and f.handlestate = 4", " and f.handlestate in (5, 6)"};
        // For example, state 2 adds handlestate in (2, 3) plus not draft and not revoked. State 0
        // or an out-of-range value adds nothing, so drafts and revoked flows are included too.
        String s = state > 0 && state < states.length ? states[state] + " and f.draftFlag = 0 and f.revoke = 0" : "";
        return list(YqflowInfo.class, FLOW, FLOWS + " and f.sendFlag = 1" + s + " order by f.crtime desc", type, type);
    }

    /** Flows I approve, handlestate set to my answer; state 0 all, 1 none yet, 2 agreed, 3 disagreed, 4 rejected. */
    public List<YqflowInfo> getMyApprovalFlowInfo(int state, int type, int userId) {
        // The join keeps this approver's rows of qihua_flowapproval, and handlestate is read from
        // the approval's state. "? = 0 or a.state = ? - 1" maps states 1 to 4 onto approval states
        // 0 to 3. The arguments are the user, type twice, then state twice.
        return list(YqflowInfo.class, FLOW.replace("f.handlestate", "a.state handlestate"), FLOWS.replace("f where", "f, qihua_flowapproval a where a.flowID = f.ID and a.userid = ? and")
                + " and f.draftFlag = 0 and (? = 0 or a.state = ? - 1) order by f.crtime desc", userId, type, type, state, state);
    }

    public int getFlowInfoNotReadCountNew() {
        return rows("select ID from qihua_flowinfo where seeFlag = 0 and deleted = 0 and draftFlag = 0");
    }

    public void delFlowInfoById(int id) {
        // This is a soft delete; delyqFlowById removes the row instead.
        run("update qihua_flowinfo set deleted = 1 where ID = ?", id);
    }

    public void delyqFlowById(int id) {
        run("delete from qihua_flowinfo where ID = ?", id);
    }

    public Flowapproval getflowapprovalState(int flowId, int userId) {
        return one(Flowapproval.class, "flowID,userid,sortorder,usertype,state,content,crtime", "from qihua_flowapproval where flowID = ? and userid = ?", flowId, userId);
    }

    public List<FlowHandle> getFlowHandlesByFlowId(int flowId) {
        return list(FlowHandle.class, "id,flowID,userid,content,state,crtime", "from qihua_flowhandle where flowID = ? order by crtime", flowId);
    }

    public boolean isHasFlowHandleRecord(int flowId) {
        return rows("select id from qihua_flowhandle where flowID = ?", flowId) > 0;
    }

    public ArrayList<FlowText> getFlowMessageByFlowID(int flowId) {
        // Each comment row is paired with its author through one user lookup.
        ArrayList<FlowText> l = list(FlowText.class, "id,msgID,userID,content,crtime", "from qihua_flowtext where msgID = ? order by crtime", flowId);
        for (FlowText t : l) t.userInfor = getUserInfor(t.userID);
        return l;
    }

    public int getFlowMessageCount(int flowId) {
        return rows("select id from qihua_flowtext where msgID = ?", flowId);
    }

    public List<FlowType> getFlowSubtypeByType(int type) {
        return list(FlowType.class, "type,subtype,name", "from qihua_flowtype where type = ? order by sortorder, subtype", type);
    }

    /** Never null (callers read .name at once): an unknown subtype gives one named "". */
    public FlowType getFlowSubtypeByTypeID(int type, int subtype) {
        FlowType t = one(FlowType.class, "type,subtype,name", "from qihua_flowtype where type = ? and subtype = ?", type, subtype);
        // The fallback keeps type and subtype, so callers still see what was asked for.
        if (t == null) {
            t = new FlowType();
            t.type = type;
            t.subtype = subtype;
            t.name = "";
        }
        return t;
    }

    public String getFlowInstructionUrl(int flowtype) {
        return strOf("select url from qihua_flowinstruction where flowtype = ?", flowtype);
    }

    /** The cars of the car type at that position of getFlowSubtypeByType(1) (-1: all). */
    public List<CarInfo> getFlowCarInfo(int position) {
        // Subtypes are ordered as in getFlowSubtypeByType, so position 0 means the first subtype
        // listed there. position is bound twice: once for the -1 test and once as the offset.
        return list(CarInfo.class, "carNumber,carType,carBrand,carModel,crtime,carState,kmValue,cardesc", "from qihua_carinfo where (? = -1 or carType = "
                + "(select subtype from qihua_flowtype where type = 1 order by sortorder, subtype limit 1 offset ?)) order by crtime", position, position);
    }

    public List<FlowDriver> getflowDriver() {
        return list(FlowDriver.class, "userid,crtime", "from qihua_flowdriver order by crtime");
    }

    /** Today's plate restriction (weekday 1 Monday ... 7 Sunday). */
    public LimitInfo getLimitInfo() {
        // Maps Calendar's Sunday = 1 to Saturday = 7 onto Monday = 1 to Sunday = 7. Sunday gives
        // (1 + 5) % 7 + 1 = 7, and Monday gives (2 + 5) % 7 + 1 = 1.
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return one(LimitInfo.class, "weekday,content,crtime", "from qihua_limitinfo where weekday = ?", day);
    }

    // ---------------------------------------------------------------- reminders

    public List<Recvremind> getRecvRemindAll() {
        return list(Recvremind.class, RECVREMIND, "from qihua_recvremind where Deleted = 0 order by CreateTime desc");
    }

    public List<Sendremind> getSendRemindAll() {
        return list(Sendremind.class, SENDREMIND, "from qihua_sendremind where Deleted = 0 order by CreateTime desc");
    }

    /** Reminders sent about one item: its ServID and kind (2 notice, 3 meeting, 4 activity, 5 tel notice). */
    public ArrayList<Sendremind> getSendRemindAll(int notifyId, int remindType) {
        // Only undeleted reminders for exactly that item and kind are returned, newest first.
        return list(Sendremind.class, SENDREMIND, "from qihua_sendremind where Deleted = 0 and NotifyId = ? and RemindType = ? order by CreateTime desc", notifyId, remindType);
    }

    /** The received (sent) reminders whose subject holds keyword. */
    public List<Recvremind> searchRecvRemind(String keyword) {
        return list(Recvremind.class, RECVREMIND, "from qihua_recvremind where Deleted = 0 and Subject like ? order by CreateTime desc", "%" + keyword + "%");
    }

    public List<Sendremind> searchSendRemind(String keyword) {
        return list(Sendremind.class, SENDREMIND, "from qihua_sendremind where Deleted = 0 and Subject like ? order by CreateTime desc", "%" + keyword + "%");
    }

    public Recvremind getRecvRemindById(int id) {
        return one(Recvremind.class, RECVREMIND, "from qihua_recvremind where ID = ?", id);
    }

    public void deleteRecvremind(int id) {
        // This is a soft delete, like deleteSendmind and deleteTelNotice.
        run("update qihua_recvremind set Deleted = 1 where ID = ?", id);
    }

    public void deleteSendmind(int id) {
        run("update qihua_sendremind set Deleted = 1 where ID = ?", id);
    }

    public int getUnreadRecvRemindCount() {
        return rows("select ID from qihua_recvremind where SeeFlag = 0 and Deleted = 0");
    }

    /** The delivery log of the reminders whose ids are in the comma list. */
    public ArrayList<HashMap<String, String>> getRemindDetails(String ids) {
        // The keys follow the order of the selected columns, so column j lands under keys[j].
        String[] keys = {"member", "membercount", "endflag", "starttime", "method"};
        ArrayList<HashMap<String, String>> out = new ArrayList<HashMap<String, String>>();
        // HAS_ME is applied with the bound list as the column and remindid as the item. A row
        // matches when its remindid is one of the comma-separated ids; for example, ids "5,9"
        // match remindid 9 but not 59.
        long h = exec("select member,membercount,endflag,starttime,method from qihua_reminddetail where " + String.format(HAS_ME, "?").replace("? ||", "remindid ||")
                + " order by starttime", ids);
        int n = h == 0 ? 0 : qihuaJni.DBGetRecordCount(h);
        for (int i = 0; i < n; i++) {
            HashMap<String, String> m = new HashMap<String, String>();
            // Every value is read as text.
            for (int j = 0; j < keys.length; j++) m.put(keys[j], qihuaJni.DBGetStrValue(h, i, j));
            out.add(m);
        }
        qihuaJni.DBRelease(h);
        return out;
    }

    // ---------------------------------------------------------------- telephone notices

    /** type 0 received, 1 sent (drafts too). */
    public ArrayList<TelNotice> getTelNotice(int type) {
        // type is compared with sendflag: 0 for received, 1 for sent.
        return list(TelNotice.class, TELNOTICE, "from qihua_telnotice where Deleted = 0 and sendflag = ? order by CreateTime desc", type);
    }

    public ArrayList<TelNotice> searchTelNotice(int type, String keyword) {
        return list(TelNotice.class, TELNOTICE, "from qihua_telnotice where Deleted = 0 and sendflag = ? and Subject like ? order by CreateTime desc", type, "%" + keyword + "%");
    }

    public TelNotice getTelNoticeById(int id) {
        return one(TelNotice.class, TELNOTICE, "from qihua_telnotice where ID = ?", id);
    }

    public TelNotice getTelNoticeByServId(int servId) {
        return one(TelNotice.class, TELNOTICE, "from qihua_telnotice where ServID = ?", servId);
    }

    public void deleteTelNotice(int id) {
        run("update qihua_telnotice set Deleted = 1 where ID = ?", id);
    }

    public int getUnreadTelNoticeCount() {
        return rows("select ID from qihua_telnotice where SeeFlag = 0 and Deleted = 0 and sendflag = 0");
    }

    public void updateFailTelNoticeAudioFile(int id, String audiofile) {
        // Stores the audio path and marks the send as failed in one update.
        run("update qihua_telnotice set audiofile = ?, sendfail = 1 where ID = ?", audiofile, id);
    }

    public ArrayList<TelNoticeReply> getReplyByTelNoticeID(int telNoticeId) {
        ArrayList<TelNoticeReply> l = list(TelNoticeReply.class, "ID,account,CreateTime,MsgID,MsgType,SendContent", "from qihua_telnoticereply where MsgID = ? order by CreateTime",
                telNoticeId);
        // Each reply is paired with its user through one lookup by account.
        for (TelNoticeReply r : l) r.userInfor = getUserInfor(r.account);
        return l;
    }

    public int getTelNoticeReplyCount(int telNoticeId) {
        return rows("select ID from qihua_telnoticereply where MsgID = ?", telNoticeId);
    }

    public void deleteReplyNoticeById(int id) {
        run("delete from qihua_telnoticereply where ID = ?", id);
    }

    /** What the user last answered to that tel notice (the reason for not joining). */
    public String getNotJoinReason(String account, int telNoticeId) {
        // Only the newest reply is used, through strOf's first row; the result is null when the
        // user has not replied.
        return strOf("select SendContent from qihua_telnoticereply where account = ? and MsgID = ? order by CreateTime desc", account, telNoticeId);
    }

    // ---------------------------------------------------------------- conference calls

    private List<Meeting> meetings(String rest, Object... args) {
        // Each meeting gets its participants through one more query.
        ArrayList<Meeting> l = list(Meeting.class, MEETING, rest, args);
        for (Meeting m : l) {
            m.Accounts = list(SelectMeetingPerson.class, "Account,name,moble,isincompany", "from qihua_meetinguser where MeetingID = ?", m.ID);
        }
        return l;
    }

    public List<Meeting> GetMeetingList(int start) {
        // Returns pages of PAGE (20) rows from offset start, newest first.
        return meetings("from qihua_meeting order by CreateTime desc limit ? offset ?", PAGE, start);
    }

    public List<Meeting> GetMeetingListMore(int start, String before) {
        // before is compared as text with CreateTime, so both must share one format for the order
        // to hold.
        return meetings("from qihua_meeting where CreateTime < ? order by CreateTime desc limit ? offset ?", before, PAGE, start);
    }

    public List<Meeting> GetMeetingFind(String confId) {
        return meetings("from qihua_meeting where ConfId = ? order by CreateTime desc", confId);
    }

    public void DeleteMeeTing() {
        run("delete from qihua_meetinguser");
        run("delete from qihua_meeting");
    }

    public String getConfSubjectByid(int id) {
        return strOf("select Subject from qihua_meeting where ID = ?", id);
    }

    // ---------------------------------------------------------------- calls and local contacts

    private ArrayList<Call> calls(String rest, Object... args) {
        ArrayList<Call> l = list(Call.class, CALL, rest, args);
        for (Call c : l) c.userInfor = getUserInfor(c.calluser);
        return l;
    }

    /** The newest call with each peer, newest first; count is the number of calls with that peer. */
    public ArrayList<Call> dataGetCallList() {
        // The newest row per peer is chosen by highest ID, and the rows are then sorted by
        // calltime. Each row then costs one count query.
        ArrayList<Call> l = calls("from qihua_call where ID in (select max(ID) from qihua_call group by calluser) order by calltime desc, ID desc");
        // For example, five calls with one peer give count 5 on that peer's single row.
        for (Call c : l) c.count = rows("select ID from qihua_call where calluser = ?", c.calluser);
        return l;
    }

    public ArrayList<Call> dataGetCallListCopy() {
        // Returns the same result as dataGetCallList, freshly queried.
        return dataGetCallList();
    }

    public ArrayList<Call> GetUserCallList(String calluser) {
        return calls("from qihua_call where calluser = ? order by calltime desc, ID desc", calluser);
    }

    public Call GetCallByCallUser(String calluser) {
        // Goes through calls so the row gets its userInfor, which one() would not set.
        ArrayList<Call> l = calls("from qihua_call where calluser = ? order by ID desc limit 1", calluser);
        return l.isEmpty() ? null : l.get(0);
    }

    public Call GetCallByCallNumber(String number) {
        // Unlike GetCallByCallUser, this row gets no userInfor.
        return one(Call.class, CALL, "from qihua_call where callnumber = ? order by ID desc", number);
    }

    public Call GetCallById(int id) {
        return one(Call.class, CALL, "from qihua_call where ID = ?", id);
    }

    public void updateCallState(int id, int duration, int status) {
        run("update qihua_call set duration = ?, status = ? where ID = ?", duration, status, id);
    }

    public void DeleteCallphone() {
        run("delete from qihua_call");
    }

    public void DeleteCallphone(String calluser) {
        run("delete from qihua_call where calluser = ?", calluser);
    }

    public List<SortModel> getSortModelFromQihua_LocalCall() {
        ArrayList<SortModel> out = new ArrayList<SortModel>();
        // Columns are read by index: 0 id, 1 number, 2 name, 3 litter.
        long h = exec("select id,number,name,litter from Qihua_LocalCall order by litter, name");
        int n = h == 0 ? 0 : qihuaJni.DBGetRecordCount(h);
        for (int i = 0; i < n; i++) {
            SortModel m = new SortModel();
            m.contacts_id = qihuaJni.DBGetStrValue(h, i, 0);
            m.name = qihuaJni.DBGetStrValue(h, i, 2);
            m.sortLetters = qihuaJni.DBGetStrValue(h, i, 3);
            m.numberList = new ArrayList<PhoneNumber>();
            // number holds comma-separated numbers, each becoming one PhoneNumber; for example,
            // "111,222" gives two entries.
            for (String num : String.valueOf(qihuaJni.DBGetStrValue(h, i, 1)).split(",")) {
                m.numberList.add(new PhoneNumber(num, false));
            }
            out.add(m);
        }
        qihuaJni.DBRelease(h);
        return out;
    }

    /** A phone book contact holding that number, as a user outside the company (Account = Mobile = the number). */
    public UserInfor getLocalContactFromQihua_LocalCall(String number) {
        // Finds the first phone book row whose comma list of numbers holds number as a whole item.
        String name = strOf("select name from Qihua_LocalCall where " + String.format(HAS_ME, "number"), number);
        if (name == null) return null;
        // The UserInfor is built on the spot; only the name, account, mobile and isInCompany are
        // set.
        UserInfor u = new UserInfor();
        u.Name = name;
        u.Account = number;
        u.Mobile = number;
        u.isInCompany = 1;
        return u;
    }

    // ---------------------------------------------------------------- local notifications

    public void instertToQihua_LocalNotication(MessageNotice n) {
        run("insert into Qihua_LocalNotication (msgid, gid, subject, senduser, senddate, type) values (?, ?, ?, ?, ?, ?)",
                n.msgid, n.gid, n.subject, n.senduser, n.senddate, n.type);
    }

    public ArrayList<MessageNotice> getAllNoticeFromQihua_LocalNotication() {
        // Returns the rows newest first by the table's ID.
        return list(MessageNotice.class, "msgid,gid,subject,senduser,senddate,type", "from Qihua_LocalNotication order by ID desc");
    }

    public void clearQihua_LocalNotication() {
        run("delete from Qihua_LocalNotication");
    }

    // ---------------------------------------------------------------- file cabinet

    public ArrayList<FileClass> getCompanyfileClass(int parentId) {
        return list(FileClass.class, "id,subject,fileclass,parentid,createtime", "from qihua_fileclass where parentid = ? order by createtime", parentId);
    }

    public ArrayList<Companyfile> getCompanyfileByClass(int fileclass) {
        return list(Companyfile.class, FILE, "from qihua_companyfile where fileclass = ? order by createtime desc", fileclass);
    }

    public FileClass getFileClassById(int id) {
        return one(FileClass.class, "id,subject,fileclass,parentid,createtime", "from qihua_fileclass where id = ?", id);
    }

    public void saveFileLocalPath(int id, String path) {
        run("update qihua_companyfile set localpath = ? where id = ?", path, id);
    }

    // ---------------------------------------------------------------- collections

    public ArrayList<CollectInfo> getCollectInfos() {
        // Ties on createtime fall back to the newest id.
        return list(CollectInfo.class, COLLECT, "from qihua_collect order by createtime desc, id desc");
    }

    public CollectInfo getCollectInfoById(int id) {
        return one(CollectInfo.class, COLLECT, "from qihua_collect where id = ?", id);
    }

    public void saveCollectFilePath(int id, String path) {
        run("update qihua_collect set filepath = ? where id = ?", path, id);
    }

    // ---------------------------------------------------------------- devices and member showcase

    public ArrayList<Device> getDeviceList() {
        return list(Device.class, "DeviceID,DevType,PWinInfo,MBrand,MModel,MClientV,PClientV,LoginTime,ISBlack", "from qihua_device order by LoginTime desc");
    }

    public ArrayList<Usershow> getUsershowlist() {
        return list(Usershow.class, USERSHOW, "from qihua_usershow order by sortindex");
    }

    public ArrayList<Usershow> getUsershowlist(String keyword) {
        String k = "%" + keyword + "%";
        // The same pattern is matched against the user, company and industry names.
        return list(Usershow.class, USERSHOW, "from qihua_usershow where username like ? or compname like ? or industryname like ? order by sortindex", k, k, k);
    }
}
