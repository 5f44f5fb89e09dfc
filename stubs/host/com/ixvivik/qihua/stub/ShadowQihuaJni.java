// Stand-in for the native libraries libqihuadll and libwebrtcdll: a Robolectric shadow of jni/QihuaJni (see the class comment).
package com.ixvivik.qihua.stub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native libraries libqihuadll/libwebrtcdll: a Robolectric shadow of QihuaJni
 * (robolectric.properties: shadows=, instrumentedPackages=com.ixvivik.qihua.jni). All state is global.
 *
 * Local database: SetDatabase(path) opens SQLite at path and applies the app's schema
 * (assets/schema.sql, else src/main/assets/schema.sql). JNIDBExecSql returns a result handle (0 = error).
 *
 * Server data (the run's input): the SQL file named by the system property qihua.server. It is run
 * against an in-memory database holding every table of schema.sql (same columns, no constraints; a
 * column compid added where the table has no CompID) and companies(compid, name, display, callout,
 * maxfilesize, expires). A company past its expires date (yyyy-MM-dd) is refused with status 14. Example:
 *   INSERT INTO companies(compid,name,display) VALUES(7,'Acme','Acme Ltd');
 *   INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'Office');
 *   INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,101,'zhang','Zhang San','13800000001');
 *   INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);
 * Sign-in finds the user by qihua_userinfo.Mobile; the chosen company's rows of each table the file
 * fills replace that table's local rows (an added compid column dropped), then 200002 (status 0) and 200003 follow.
 * Unknown mobile: 200002 status 3; several companies and none chosen: status 15.
 * Encoded arguments (DecodeArgument, DecodeFileUrl) are "key=value&..." with URL-encoded parts; see encode().
 */
@Implements(className = "com.ixvivik.qihua.jni.QihuaJni")
public class ShadowQihuaJni {
    private static final String TAG = "QihuaNative";
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static SQLiteDatabase db, server;
    private static String dbPath, serverPath;
    private static final List<String> serverTables = new ArrayList<>();
    private static final Set<String> ownCompId = new HashSet<>();
    private static final Map<Long, List<Object[]>> results = new HashMap<>();
    private static long lastHandle;
    private static Object jni;
    private static final Random random = new Random();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Integer> groupShow = new HashMap<>();
    private static volatile List<Object[]> myCompanies = new ArrayList<>();
    private static String mobile = "", account = "", compName = "", compDisplay = "", callout = "", fileDir;
    private static volatile int session, useComp, compId, userId, maxFileSize, ringType, msgShowType;
    private static final AtomicInteger dialogId = new AtomicInteger();

    @RealObject private Object real;

    // ---- start-up and re-initialisation ----
    @Implementation public int InitPorgram(Context context) { jni = real; return 1; }
    @Implementation public int ExitPorgram() {
        LOCK.lock();
        try {
            if (db != null) db.close();
            db = null; dbPath = null; results.clear();
            useComp = compId = userId = 0; account = compName = compDisplay = "";
            session++; // answers still on their way belong to the closed connection
            return 1;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int Run() { return 1; }
    @Implementation public int SetSystemType(int type) { return 1; }
    @Implementation public int SetFileDir(String dir) { fileDir = dir; return 1; }
    @Implementation public int SetVersion(String ver, int os) { return 1; }
    @Implementation public int InitVolume(int v) { return 1; }

    // ---- local database ----
    @Implementation public int SetDatabase(String path) {
        LOCK.lock();
        try {
            if (db != null && path.equals(dbPath)) return 1;
            if (db != null) db.close();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            dbPath = path;
            for (String s : statements(schema())) {
                try { db.execSQL(s); } catch (Exception e) { /* already there */ }
            }
            return 1;
        } catch (Exception e) {
            Log.w(TAG, "SetDatabase " + path, e);
            db = null;
            return 0;
        } finally { LOCK.unlock(); }
    }

    @Implementation public long JNIDBExecSql(String sql) {
        LOCK.lock();
        try {
            if (db == null || sql == null) return 0;
            String head = sql.trim().toLowerCase();
            List<Object[]> r = new ArrayList<>();
            if (head.startsWith("select") || head.startsWith("pragma") || head.startsWith("with")) r = rows(db, sql);
            else db.execSQL(sql);
            results.put(++lastHandle, r);
            return lastHandle;
        } catch (Exception e) {
            Log.w(TAG, "SQL failed: " + sql, e);
            return 0;
        } finally { LOCK.unlock(); }
    }

    private static Object cell(long h, int row, int col) {
        LOCK.lock();
        try {
            List<Object[]> r = results.get(h);
            return r == null || row < 0 || row >= r.size() || col < 0 || col >= r.get(row).length ? null : r.get(row)[col];
        } finally { LOCK.unlock(); }
    }
    @Implementation public int DBGetRecordCount(long h) {
        LOCK.lock();
        try { List<Object[]> r = results.get(h); return r == null ? 0 : r.size(); } finally { LOCK.unlock(); }
    }
    @Implementation public int DBGetIntValue(long h, int row, int col) {
        Object v = cell(h, row, col);
        if (v instanceof Number) return ((Number) v).intValue();
        try { return v == null ? 0 : (int) Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }
    @Implementation public String DBGetStrValue(long h, int row, int col) {
        Object v = cell(h, row, col);
        return v == null ? "" : v.toString();
    }
    @Implementation public int DBRelease(long h) {
        LOCK.lock();
        try { results.remove(h); return 0; } finally { LOCK.unlock(); }
    }
    @Implementation public void LockDB() { LOCK.lock(); }
    @Implementation public void UnlockDB() { if (LOCK.isHeldByCurrentThread()) LOCK.unlock(); }
    @Implementation public int CountItem(String csv) {
        int n = 0;
        for (String s : (csv == null ? "" : csv).split(",")) if (!s.trim().isEmpty()) n++;
        return n;
    }

    // ---- sign-in ----
    @Implementation public int SetMobileInfo(String vendor, String model, String os) { return 1; }
    @Implementation public int SetDeviceID(String id) { return 1; }
    @Implementation public int SetUseCompID(int id) { useComp = id; return 1; }
    @Implementation public int SupportCompanyTooMuch() { return 1; }
    @Implementation public int SetUserInfo(String user, String pw) { mobile = user; return 1; }
    @Implementation public int SetServerInfo(String ip, int port) { return 1; }

    @Implementation public int MakeLogin() {
        int status = 0, comp = 0;
        LOCK.lock();
        try {
            myCompanies = companiesOf(mobile);
            for (Object[] c : myCompanies) if (((Number) c[0]).intValue() == useComp) comp = useComp;
            if (myCompanies.isEmpty()) status = 3;
            else if (comp == 0 && myCompanies.size() == 1) comp = ((Number) myCompanies.get(0)[0]).intValue();
            else if (comp == 0) status = 15;
            // The company the server picked is handed back to the client, which saves it and opens its database.
            // A company whose service has ended (expires, yyyy-MM-dd, before today) is refused: status 14.
            if (comp != 0 && !rows(server(), "SELECT 1 FROM companies WHERE compid=? AND expires < date('now')", String.valueOf(comp)).isEmpty()) {
                status = 14;
                comp = 0;
            }
            if (comp != 0 && comp != useComp) real.getClass().getMethod("UseCompany", String.class, int.class).invoke(real, mobile, comp);
            if (comp != 0) { signIn(comp); phoneBook(); }
        } catch (Exception e) {
            Log.w(TAG, "login", e);
            status = 6;
        } finally { LOCK.unlock(); }
        post(real, 200002, status, 0, "", "", "");
        if (status == 0) { // the directory list follows a moment after the login answer is handled, as it would from the server
            final Object self = real;
            final int from = session;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    new Thread() {
                        public void run() {
                            try { Thread.sleep(300); } catch (InterruptedException e) { return; }
                            if (from == session) post(self, 200003, 0, 0, "", "", "");
                        }
                    }.start();
                }
            });
        }
        return 1;
    }

    /** Copies company comp's directory into the local database and takes on that identity. */
    private static void signIn(int comp) {
        String c = String.valueOf(comp);
        Object[] company = rows(server(), "SELECT name, display, callout, maxfilesize FROM companies WHERE compid=?", c).get(0);
        Object[] me = rows(server(), "SELECT UserID, Account FROM qihua_userinfo WHERE compid=? AND Mobile=?", c, mobile).get(0);
        db.beginTransaction();
        try {
            for (String t : serverTables) {
                Cursor cur = server().rawQuery("SELECT * FROM " + t + " WHERE compid=?", new String[] {c});
                try {
                    if (cur.getCount() > 0) db.delete(t, null, null);
                    while (cur.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        for (int i = 0; i < cur.getColumnCount(); i++) {
                            String col = cur.getColumnName(i);
                            if (col.equalsIgnoreCase("compid") && !ownCompId.contains(t)) continue;
                            switch (cur.getType(i)) {
                                case Cursor.FIELD_TYPE_INTEGER: cv.put(col, cur.getLong(i)); break;
                                case Cursor.FIELD_TYPE_FLOAT: cv.put(col, cur.getDouble(i)); break;
                                case Cursor.FIELD_TYPE_STRING: cv.put(col, cur.getString(i)); break;
                                case Cursor.FIELD_TYPE_BLOB: cv.put(col, cur.getBlob(i)); break;
                                default: break; // NULL: the local default stays
                            }
                        }
                        db.insertOrThrow(t, null, cv);
                    }
                } finally { cur.close(); }
            }
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
        compId = comp;
        compName = str(company[0]);
        compDisplay = company[1] == null ? compName : str(company[1]);
        callout = str(company[2]);
        maxFileSize = company[3] == null ? 0 : ((Number) company[3]).intValue();
        userId = ((Number) me[0]).intValue();
        account = str(me[1]);
    }

    /** The companies (compid, name) in which mobile is a user, in compid order. */
    private static List<Object[]> companiesOf(String tel) {
        return rows(server(), "SELECT compid, name FROM companies WHERE compid IN"
                + " (SELECT compid FROM qihua_userinfo WHERE Mobile=?) ORDER BY compid", tel);
    }

    @Implementation public int GetMyCompanySize() { return myCompanies.size(); }
    @Implementation public int GetMyCompanyID(int i) {
        List<Object[]> l = myCompanies;
        return i < 0 || i >= l.size() ? 0 : ((Number) l.get(i)[0]).intValue();
    }
    @Implementation public String GetMyCompanyName(int i) {
        List<Object[]> l = myCompanies;
        return i < 0 || i >= l.size() ? "" : str(l.get(i)[1]);
    }

    // ---- identity ----
    @Implementation public int GetUserID() { return userId; }
    @Implementation public String GetUserAccount() { return account; }
    @Implementation public int GetCompID() { return compId; }
    @Implementation public String GetCompName() { return compName; }
    @Implementation public String GetCompDiaplay() { return compDisplay; }
    @Implementation public String GetCalloutPrefix() { return callout; }
    @Implementation public int GetMaxFileSize() { return maxFileSize; }
    @Implementation public String GetFileServer(String file) { return System.getProperty("qihua.fileserver", FileServer.address()); }

    @Implementation public String GetDepartmentDisplay(int deptId) {
        Object[] d = dept(deptId);
        return d == null ? "" : str(d[0]);
    }
    @Implementation public String GetDepartmentDisplayAll(int deptId) {
        String path = "";
        Object[] d = dept(deptId);
        for (int i = 0; d != null && i < 32; i++) {
            path = path.isEmpty() ? str(d[0]) : str(d[0]) + "/" + path;
            d = d[1] == null ? null : dept(((Number) d[1]).intValue());
        }
        return path;
    }
    private static Object[] dept(int id) {
        LOCK.lock();
        try {
            if (db == null) return null;
            List<Object[]> r = rows(db, "SELECT Deptname, ParentID FROM qihua_department WHERE DeptID=?", String.valueOf(id));
            return r.isEmpty() ? null : r.get(0);
        } finally { LOCK.unlock(); }
    }
    @Implementation public String AccountToUserID(String accounts) {
        StringBuilder sb = new StringBuilder();
        LOCK.lock();
        try {
            for (String a : (accounts == null || db == null ? "" : accounts).split(",")) {
                if (a.trim().isEmpty()) continue;
                List<Object[]> r = rows(db, "SELECT UserID FROM qihua_userinfo WHERE Account=?", a.trim());
                if (!r.isEmpty()) sb.append(sb.length() > 0 ? "," : "").append(r.get(0)[0]);
            }
        } finally { LOCK.unlock(); }
        return sb.toString();
    }

    // ---- SMS codes, passwords and profile changes ----
    private static String smsCode(String tel) {
        LOCK.lock();
        try {
            if (companiesOf(tel).isEmpty()) return "NOUSER";
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(tel, code);
            Log.i(TAG, "SMS to " + tel + ": your code is " + code);
            System.err.println("[SMS to " + tel + "] your code is " + code);
            return code;
        } finally { LOCK.unlock(); }
    }
    @Implementation public String SendLoginCheckCode(String ip, int port, String tel) { return smsCode(tel); }
    @Implementation public String SendCheckCode(String ip, int port, String tel) { return smsCode(tel); }
    @Implementation public int DownloadCompanyInfo(String ip, int port, String tel) {
        LOCK.lock();
        try { myCompanies = companiesOf(tel); return myCompanies.isEmpty() ? 0 : 1; } finally { LOCK.unlock(); }
    }
    @Implementation public int ForgetChangePassword(String ip, int port, String tel, String code, String pw) {
        LOCK.lock();
        try {
            if (companiesOf(tel).isEmpty()) return 3;
            if (code == null || !code.equals(codes.get(tel))) return 2;
            codes.remove(tel);
            server().execSQL("UPDATE qihua_userinfo SET Password=? WHERE Mobile=?", new String[] {pw, tel});
            return 0;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int CheckPasswordFormat(String pw, int min, int max) {
        return pw != null && pw.length() >= min && pw.length() <= max && !pw.matches("(?s).*[\\u4e00-\\u9fa5].*") ? 1 : 0;
    }
    @Implementation public int ChangePassword(String pw) { return change(200009, "", "Password", pw); }
    @Implementation public int ChangeEmail(String email) { return change(200047, "", "Email", email); }
    @Implementation public int ChangeMobile(String p1, String p2, String p3) { return change(200010, "", "Phone1", p1, "Phone2", p2, "Phone3", p3); }
    @Implementation public int ChangePhoneExt(String ext) { return change(200014, "", "PhoneExt", ext); }
    @Implementation public int ChangeLoginMobile(String m) {
        int r = change(200043, m, "Mobile", m);
        if (userId != 0) mobile = m;
        return r;
    }
    /** Stores column/value pairs in my directory row, locally and on the server, then answers with id. */
    private int change(int id, String arg1, String... kv) {
        int status = 1;
        LOCK.lock();
        try {
            if (userId != 0 && db != null) {
                for (int i = 0; i < kv.length; i += 2) {
                    String[] a = {kv[i + 1], String.valueOf(userId)};
                    try { db.execSQL("UPDATE qihua_userinfo SET " + kv[i] + "=? WHERE UserID=?", a); } catch (Exception e) { /* no such column */ }
                    try { server().execSQL("UPDATE qihua_userinfo SET " + kv[i] + "=? WHERE UserID=? AND compid=" + compId, a); } catch (Exception e) { /* no such column */ }
                }
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, id, status, 0, arg1, "", "");
        return 1;
    }

    // ---- gates (a server that grants the service) and settings ----
    @Implementation public int SupportService(int code) { return 1; }
    @Implementation public int AuthServiceCreate(int code) { return 1; }
    @Implementation public int GetApproveAuth() { return 1; }
    @Implementation public int PhoneVisible(int user, int kind) { return 1; }
    @Implementation public int IsDeviceLogin(int type) { return 0; }
    @Implementation public int GetServerWakeMode() { return 0; }
    @Implementation public int GetRingType() { return ringType; }
    @Implementation public int SetRingType(int t) { ringType = t; return 1; }
    @Implementation public int GetMsgShowType() { return msgShowType; }
    @Implementation public int SetMsgShowType(int t) { msgShowType = t; return 1; }
    @Implementation public int GetGroupMsgShowType(String acc) {
        synchronized (groupShow) { Integer t = groupShow.get(acc); return t == null ? 0 : t; }
    }
    @Implementation public int SetGroupMsgShowType(String acc, int t) { synchronized (groupShow) { groupShow.put(acc, t); } return 1; }

    // ---- string helpers ----
    /** Encodes key/value pairs the way DecodeArgument and DecodeFileUrl read them. */
    public static String encode(String... kv) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2)
                sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        } catch (Exception e) { throw new RuntimeException(e); }
        return sb.toString();
    }
    @Implementation public String DecodeArgument(String args, String key) {
        try {
            for (String p : (args == null ? "" : args).split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0 && URLDecoder.decode(p.substring(0, eq), "UTF-8").equals(key)) return URLDecoder.decode(p.substring(eq + 1), "UTF-8");
            }
        } catch (Exception e) { /* not encoded */ }
        return "";
    }
    @Implementation public String DecodeFileUrl(String url, int type, int flag) {
        String u = DecodeArgument(url, "url");
        if (u.isEmpty()) return type == 0 ? url : type == 1 ? new File(url == null ? "" : url).getName() : "";
        return type == 0 ? u : DecodeArgument(url, type == 1 ? "name" : "size");
    }
    @Implementation public int IsPictureFile(String file) {
        return file != null && file.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)") ? 1 : 0;
    }
    /** A picture over 100 KB is worth recompressing before it is sent. */
    @Implementation public int IsChangePicture(String path) { return new File(path).length() > 100 * 1024 ? 1 : 0; }
    @Implementation public int CalculatePictureX(int x, int y, int max) { return scale(x, x, y, max); }
    @Implementation public int CalculatePictureY(int x, int y, int max) { return scale(y, x, y, max); }
    private static int scale(int v, int x, int y, int max) {
        int big = Math.max(x, y);
        return big <= max || big <= 0 ? v : Math.max(1, Math.round((float) v * max / big));
    }
    @Implementation public int CreateDialogID() { return dialogId.incrementAndGet(); }
    @Implementation public String CreateWebUrl(String url, int type) {
        if (url == null || url.matches("(?i)^(https?|file):.*")) return url;
        return "http://" + GetFileServer(url) + (url.startsWith("/") ? url.substring(1) : url);
    }
    @Implementation public String NewZipFile(String file) {
        File f = new File(file);
        String dir = fileDir != null ? fileDir : f.getParent();
        return new File(dir, "zip_" + f.getName()).getPath();
    }

    // ---- chat (messages, files) ----


    // ---- groups and common groups ----


    // ---- contacts and calls ----
    /** A call in progress: its peer (account or number), name, number, direction, video and when it connected. */
    private static final class Talk { String peer, name, number; int out, video; long start, connected; }
    private static final Map<Integer, Talk> talks = new HashMap<>();
    private static volatile String incoming = "", curConf;
    private static final AtomicInteger confMsgId = new AtomicInteger();

    /** The directory user (Account, Name, Mobile) that an account or number (after the callout prefix) names, or null. */
    private static Object[] callee(String who) {
        String n = who == null ? "" : who;
        if (!callout.isEmpty() && n.startsWith(callout)) n = n.substring(callout.length());
        if (db == null || n.isEmpty()) return null;
        List<Object[]> r = rows(db, "SELECT Account, Name, Mobile FROM qihua_userinfo WHERE Account=? OR Mobile=? OR Phone1=? OR Phone2=? OR PhoneExt=?", n, n, n, n, n);
        return r.isEmpty() ? null : r.get(0);
    }
    private static Talk talk(String who, int out, int video) {
        Talk t = new Talk();
        Object[] u = callee(who);
        t.peer = u == null ? who : str(u[0]);
        t.name = u == null ? "" : str(u[1]);
        t.number = u == null ? who : str(u[2]);
        t.out = out;
        t.video = video;
        t.start = System.currentTimeMillis();
        return t;
    }
    /** Ends a call: its row goes into the call log (status 0 connected, 2 not connected, 3 rejected; missed incoming calls unread). */
    private static void hangUp(int dlg, int status) {
        LOCK.lock();
        try {
            Talk t = talks.remove(dlg);
            if (t == null || db == null) return;
            int s = t.connected > 0 ? 0 : status;
            db.execSQL("INSERT INTO qihua_call(calluser,callnumber,callname,status,calltime,duration,Outcall,videoflag,topstn,SeeFlag)"
                    + " VALUES(?,?,?,?,datetime(?/1000,'unixepoch','localtime'),?,?,?,0,?)", new Object[] {t.peer, t.number, t.name, s, t.start,
                    t.connected > 0 ? (System.currentTimeMillis() - t.connected) / 1000 : 0, t.out, t.video, t.out == 0 && s != 0 ? 0 : 1});
            service(4, t.peer, (t.name.isEmpty() ? t.peer : t.name) + (t.out == 0 && s != 0 ? " 未接来电" : t.video == 1 ? " 视频通话" : " 语音通话"), t.out == 0 && s != 0 ? 0 : 1);
        } finally { LOCK.unlock(); }
    }
    /** The server's service message of that type (4 calls, 5 conferences): the messages tab shows the latest as its tile. */
    private static void service(int type, String from, String content, int seen) {
        db.execSQL("INSERT INTO qihua_message(totype,touser,fromuser,account,content,seeflag,crtime,isservice,servicetype) VALUES(0,?,?,?,?,?,datetime('now','localtime'),1,?)",
                new Object[] {account, from, from, content, seen, type});
    }
    /** Calls an account or number: a callee in the directory rings and answers; anyone else is not reachable (480). */
    @Implementation public int MakeCall(String called, int dlg, int video, Object window) {
        LOCK.lock();
        Talk t;
        try {
            t = talk(called, 1, video);
            talks.put(dlg, t);
            if ((callee(called) != null || !runningConf(called).isEmpty()) && !t.peer.equals(account)) t.connected = System.currentTimeMillis();
        } finally { LOCK.unlock(); }
        if (t.connected == 0) {
            post(real, 100103, t.peer.equals(account) ? 486 : 480, dlg, "", "", "");
            return 1;
        }
        post(real, 100104, 0, dlg, t.peer, "", t.name);
        post(real, 100105, 0, dlg, t.peer, "", t.name);
        return 1;
    }
    @Implementation public int MakeAnswer(int type, int dlg, int video, Object window) {
        LOCK.lock();
        try {
            Talk t = talk(incoming, 0, video);
            talks.put(dlg, t);
            if (type == 1) t.connected = System.currentTimeMillis();
        } finally { LOCK.unlock(); }
        if (type == 0) hangUp(dlg, 3); // answered: the call screen switches by itself, no event follows
        return 1;
    }
    @Implementation public int RejectAnswer(int dlg, int reason) { return MakeAnswer(0, dlg, 0, null); }
    @Implementation public int CancelCall(int dlg) {
        hangUp(dlg, 2);
        post(real, 100107, 0, dlg, "", "", "");
        return 1;
    }
    @Implementation public int MuteSpeak(int dlg, int flag) { return talks.containsKey(dlg) ? 1 : 0; }
    @Implementation public int SetVolume(int volume) { return volume >= 0 && volume <= 9 ? 1 : 0; }
    /** The other side allows the video the user asks for (100112). */
    @Implementation public int OpenVideo(int dlg, Object window) {
        if (!talks.containsKey(dlg)) return 0;
        post(real, 100112, 0, dlg, "", "", "");
        return 1;
    }
    @Implementation public int CloseVideo(int dlg) { return talks.containsKey(dlg) ? 1 : 0; }
    @Implementation public int AnswerOpenVideo(int dlg, int flag, Object window) { return talks.containsKey(dlg) ? 1 : 0; }
    @Implementation public int UpdateCamera(int camera) { return 1; }
    @Implementation public int StartCapture(Object window) { return 1; }
    @Implementation public int StopCapture() { return 1; }
    @Implementation public int MediaSetup(String arg) { return 1; }
    /** A phone call placed through the system dialer: (account, name, number) into the call log. */
    @Implementation public int WriteCall(String called, String name, String number) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            db.execSQL("INSERT INTO qihua_call(calluser,callnumber,callname,status,calltime,Outcall,topstn,SeeFlag) VALUES(?,?,?,0,datetime('now','localtime'),1,1,1)",
                    new Object[] {called == null || called.isEmpty() ? number : called, number, name == null ? "" : name});
            service(4, called == null || called.isEmpty() ? number : called, (name == null || name.isEmpty() ? number : name) + " 电话", 1);
            return 1;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int UnReadCallTimes() {
        LOCK.lock();
        try { return db == null ? 0 : rows(db, "SELECT ID FROM qihua_call WHERE SeeFlag=0").size(); } finally { LOCK.unlock(); }
    }
    @Implementation public int ClearUnReadCall() {
        LOCK.lock();
        try { if (db != null) db.execSQL("UPDATE qihua_call SET SeeFlag=1"); return 1; } finally { LOCK.unlock(); }
    }
    /** Who a number is (200308: arg1 account, arg3 name); the caller of an incoming call asks it first. */
    @Implementation public int GetConfInfo(String number) {
        String acc = number, name = "";
        LOCK.lock();
        try {
            List<Object[]> c = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT Creator, Subject FROM qihua_meeting WHERE (ConfId=? OR ConfTermId=?) AND EndFlag=0", number, number);
            Object[] u = callee(number);
            if (!c.isEmpty()) name = str(c.get(0)[1]);
            else if (u != null) { acc = str(u[0]); name = str(u[1]); }
            if (c.isEmpty()) incoming = number;
        } finally { LOCK.unlock(); }
        post(real, 200308, 0, 0, acc, "", name);
        return 1;
    }

    // conferences: members are encoded "account=tel&..." (encode()); the rows go into qihua_meeting/qihua_meetinguser first
    @Implementation public String NewConfUser(String list, String acc, String tel) {
        return (list == null || list.isEmpty() ? "" : list + "&") + encode(acc == null ? "" : acc, tel == null ? "" : tel);
    }
    private static List<String[]> members(String list) {
        List<String[]> out = new ArrayList<>();
        try {
            for (String p : (list == null ? "" : list).split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) out.add(new String[] {URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8")});
            }
        } catch (Exception e) { /* not encoded */ }
        return out;
    }
    /** Adds members to the running conference; each in the directory is called and enters, others can't be reached. */
    private void join(List<String[]> ms) {
        List<String[]> states = new ArrayList<>();
        LOCK.lock();
        try {
            List<Object[]> m = rows(db, "SELECT ID FROM qihua_meeting WHERE ConfTermId=?", curConf);
            for (String[] p : ms) {
                Object[] u = callee(p[1]);
                if (u == null) u = callee(p[0]);
                String acc = u == null ? p[0] : str(u[0]);
                if (rows(db, "SELECT 1 FROM qihua_meetinguser WHERE MeetingID=? AND Account=?", str(m.get(0)[0]), acc).isEmpty())
                    db.execSQL("INSERT INTO qihua_meetinguser(MeetingID,Account,name,moble,isincompany) VALUES(?,?,?,?,?)",
                            new Object[] {m.get(0)[0], acc, u == null ? p[1] : str(u[1]), p[1], u == null ? 1 : 0});
                confState.put(acc, u == null ? "hangup" : "enterconf");
                states.add(new String[] {acc, confState.get(acc)});
            }
        } finally { LOCK.unlock(); }
        for (String[] s : states) post(real, 100420, 0, 0, s[0], "calling", "");
        for (String[] s : states) post(real, 100420, 0, 0, s[0], s[1], "");
    }
    private static final Map<String, String> confState = new HashMap<>();
    @Implementation public int CreateConf(String theme, String list) {
        LOCK.lock();
        try {
            if (db == null || userId == 0) { post(real, 200301, 1, 0, "", "", ""); return 0; }
            String id = String.valueOf(100000 + random.nextInt(900000));
            curConf = compId + id;
            confState.clear();
            db.execSQL("INSERT INTO qihua_meeting(Creator,Subject,ConfId,ConfTermId,CreateTime,EndFlag) VALUES(?,?,?,?,datetime('now','localtime'),0)",
                    new Object[] {account, theme, id, curConf});
            service(5, account, theme, 1);
        } finally { LOCK.unlock(); }
        post(real, 200301, 0, 0, curConf, "", theme);
        join(members(list));
        return 1;
    }
    @Implementation public String GetCurConfID() { return curConf; }
    @Implementation public void DisplayConf(String confId) {
        if (confId == null || !confId.equals(curConf)) return;
        List<String[]> s = new ArrayList<>();
        LOCK.lock();
        try { for (Map.Entry<String, String> e : confState.entrySet()) s.add(new String[] {e.getKey(), e.getValue()}); } finally { LOCK.unlock(); }
        for (String[] m : s) post(real, 200310, 0, 0, m[0], "", "");
        for (String[] m : s) post(real, 100420, 0, 0, m[0], m[1], "");
    }
    @Implementation public int InviteToConf(String list) {
        List<String[]> ms = members(list);
        if (curConf == null || ms.isEmpty()) { post(real, 200302, 1, 0, ms.isEmpty() ? "" : ms.get(0)[0], "", ""); return 0; }
        post(real, 200302, 0, 0, ms.get(0)[0], "", "");
        join(ms);
        return 1;
    }
    @Implementation public void ConfHangUp(String tel) {
        String acc = tel;
        LOCK.lock();
        try {
            Object[] u = callee(tel);
            if (u != null && confState.containsKey(str(u[0]))) acc = str(u[0]);
            if (!confState.containsKey(acc)) return;
            confState.put(acc, "hangup");
        } finally { LOCK.unlock(); }
        post(real, 100420, 0, 0, acc, "hangup", "");
    }
    /** Ends the running conference (0 = ok). */
    @Implementation public int CloseConf() {
        LOCK.lock();
        try {
            if (curConf != null && db != null) db.execSQL("UPDATE qihua_meeting SET EndFlag=1, EndTime=datetime('now','localtime') WHERE ConfTermId=?", new Object[] {curConf});
            curConf = null;
            confState.clear();
            return 0;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int DeleteConf(int id) {
        LOCK.lock();
        try {
            if (db == null || rows(db, "SELECT 1 FROM qihua_meeting WHERE ID=?", String.valueOf(id)).isEmpty()) return 0;
            db.execSQL("DELETE FROM qihua_meetinguser WHERE MeetingID=?", new Object[] {id});
            db.execSQL("DELETE FROM qihua_meeting WHERE ID=?", new Object[] {id});
            return 1;
        } finally { LOCK.unlock(); }
    }
    private static List<Object[]> runningConf(String number) {
        LOCK.lock();
        try {
            return db == null ? new ArrayList<Object[]>() : rows(db, "SELECT Creator, ConfTermId FROM qihua_meeting WHERE (ConfId=? OR ConfTermId=?) AND EndFlag=0", str(number), str(number));
        } finally { LOCK.unlock(); }
    }
    /** 1 for a running conference's number; an incoming call (100101) asks this first about its caller. */
    @Implementation public int IsConfCall(String number) {
        if (!runningConf(number).isEmpty()) return 1;
        incoming = str(number);
        return 0;
    }
    @Implementation public int IsMyConf(String confId) {
        List<Object[]> c = runningConf(confId);
        return !c.isEmpty() && account.equals(str(c.get(0)[0])) ? 1 : 0;
    }
    /** Joins a running conference: it becomes the current one and I enter it. */
    @Implementation public void EnterConf(String confId) {
        List<Object[]> c = runningConf(confId);
        if (c.isEmpty()) return;
        LOCK.lock();
        try { curConf = str(c.get(0)[1]); confState.put(account, "enterconf"); } finally { LOCK.unlock(); }
        post(real, 100420, 0, 0, account, "enterconf", "");
    }
    /** A message to the members of the running conference: its id, then 200319 (status 1 when there is none). */
    @Implementation public int SendConfMsg(String content) {
        int id = confMsgId.incrementAndGet();
        post(real, 200319, curConf == null ? 1 : 0, id, account, content, "");
        return id;
    }
    /** Downloads the company directory again from the server (200003). */
    @Implementation public int GetCompany() {
        LOCK.lock();
        try {
            if (db == null || compId == 0) return 0;
            signIn(compId);
            phoneBook();
        } finally { LOCK.unlock(); }
        post(real, 200003, 0, 0, "", "", "");
        return 1;
    }
    /** Copies the phone's address book (ContactsContract) into Qihua_LocalCall: id, numbers (comma-separated), name, index letters. */
    private static void phoneBook() {
        Map<String, String[]> book = new java.util.LinkedHashMap<>();
        Cursor c = null;
        try {
            c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {"contact_id", "display_name", "data1"}, null, null, null);
            while (c != null && c.moveToNext()) {
                String[] e = book.get(c.getString(0));
                if (e == null) book.put(c.getString(0), new String[] {c.getString(1), c.getString(2)});
                else e[1] += "," + c.getString(2);
            }
        } catch (Exception e) {
            Log.w(TAG, "address book", e);
        } finally { if (c != null) c.close(); }
        db.execSQL("DELETE FROM Qihua_LocalCall");
        for (Map.Entry<String, String[]> e : book.entrySet()) {
            String name = str(e.getValue()[0]);
            String spell = com.ixvivik.qihua.view.CharacterParser.getInstance().getSelling(name).toUpperCase();
            db.execSQL("INSERT INTO Qihua_LocalCall(id,number,name,litter) VALUES(?,?,?,?)",
                    new Object[] {e.getKey(), e.getValue()[1], name, spell.matches("[A-Z].*") ? spell : "#" + spell});
        }
    }

    // ---- notices, news and the file cabinet ----


    // ---- reminders and telephone notices ----


    // ---- applications, meetings and the QR login ----


    // ---- settings, devices and version ----


    // ---- plumbing ----
    /** Delivers an event as the server's answer: later, on the main looper, through QihuaJni.HanderRecvMsg. */
    public static void post(Object self, final int id, final int status, final int dialog, final String a1, final String a2, final String a3) {
        final Object to = jni != null ? jni : self;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    to.getClass().getMethod("HanderRecvMsg", int.class, int.class, int.class, String.class, String.class, String.class)
                            .invoke(to, id, status, dialog, a1, a2, a3);
                } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
    }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static List<Object[]> rows(SQLiteDatabase d, String sql, String... args) {
        List<Object[]> r = new ArrayList<>();
        Cursor c = d.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                        case Cursor.FIELD_TYPE_STRING: row[i] = c.getString(i); break;
                        default: row[i] = null;
                    }
                }
                r.add(row);
            }
        } finally { c.close(); }
        return r;
    }

    private static String schema() {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("schema.sql")) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            try { return new String(Files.readAllBytes(Paths.get("src/main/assets/schema.sql")), "UTF-8"); } catch (Exception e2) { return ""; }
        }
    }

    /** The server's database, loaded from the qihua.server file (again when the property names another file). */
    private static SQLiteDatabase server() {
        String path = System.getProperty("qihua.server", "");
        if (server != null && path.equals(serverPath)) return server;
        if (server != null) server.close();
        server = SQLiteDatabase.create(null);
        serverPath = null;
        serverTables.clear();
        ownCompId.clear();
        SQLiteDatabase tmp = SQLiteDatabase.create(null);
        for (String s : statements(schema())) {
            try { tmp.execSQL(s); } catch (Exception e) { /* skipped */ }
        }
        for (Object[] t : rows(tmp, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata'")) {
            StringBuilder cols = new StringBuilder();
            for (Object[] c : rows(tmp, "PRAGMA table_info(\"" + t[0] + "\")")) {
                cols.append(", \"").append(c[1]).append("\" ").append(str(c[2]));
                if ("compid".equalsIgnoreCase(str(c[1]))) ownCompId.add(str(t[0]));
            }
            server.execSQL("CREATE TABLE \"" + t[0] + "\" (" + (ownCompId.contains(str(t[0])) ? cols.substring(2) : "compid INTEGER" + cols) + ")");
            serverTables.add(str(t[0]));
        }
        tmp.close();
        server.execSQL("CREATE TABLE companies (compid INTEGER, name TEXT, display TEXT, callout TEXT DEFAULT '', maxfilesize INTEGER DEFAULT 0, expires TEXT)");
        try {
            if (!path.isEmpty())
                for (String s : statements(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"))) server.execSQL(s);
        } catch (Exception e) {
            throw new IllegalStateException("server data " + path + ": " + e.getMessage(), e);
        }
        serverPath = path;
        return server;
    }

    /** Splits SQL text into statements at semicolons outside quotes, comments and trigger bodies. */
    static List<String> statements(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote == 0 && ch == '-' && sql.startsWith("--", i)) {
                int nl = sql.indexOf('\n', i);
                i = nl < 0 ? sql.length() : nl;
                cur.append('\n');
                continue;
            }
            if (quote != 0) { if (ch == quote) quote = 0; }
            else if (ch == '\'' || ch == '"') quote = ch;
            else if (ch == ';') {
                String s = cur.toString().trim();
                if (!s.matches("(?is)create\\s+(temp\\w*\\s+)?trigger.*") || s.matches("(?is).*\\bend")) {
                    if (!s.isEmpty()) out.add(s);
                    cur.setLength(0);
                    continue;
                }
            }
            cur.append(ch);
        }
        if (!cur.toString().trim().isEmpty()) out.add(cur.toString().trim());
        return out;
    }
}
