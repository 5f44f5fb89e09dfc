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
            if (comp != 0) signIn(comp);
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
        url = pageOf(url);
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


    // ---- notices, news and the file cabinet ----
    /** What a notice, news item (or another area's message) carries while it is written, by the id its Create* returned. */
    private static final class Parts {
        String users = "", depts = "", record, doc;
        final List<String> pictures = new ArrayList<>();
        int recordSize, recordSeconds;
        boolean draft;
    }
    private static final Map<Integer, Parts> parts = new HashMap<>();
    private static Parts parts(int id) {
        synchronized (parts) {
            Parts p = parts.get(id);
            if (p == null) parts.put(id, p = new Parts());
            return p;
        }
    }
    private static boolean exists(String f) { return f != null && new File(f).isFile(); }

    @Implementation public int SetDraft(int id) { parts(id).draft = true; return 1; }
    @Implementation public int SetRecvUsers(int id, String users) {
        parts(id).users = users == null ? "" : users;
        return CountItem(users) > 0 ? 1 : 0;
    }
    @Implementation public int SetRecvDepartment(int id, String depts) { parts(id).depts = depts == null ? "" : depts; return 1; }
    @Implementation public int AddPictrueFile(int id, String file) {
        if (!exists(file)) return 0;
        parts(id).pictures.add(file);
        return 1;
    }
    @Implementation public int AddRecordFile(int id, String file) { return SetRecordFile(id, file, file == null ? 0 : (int) new File(file).length(), 0); }
    @Implementation public int SetRecordFile(int id, String file, int size, int seconds) {
        if (!exists(file)) return 0;
        Parts p = parts(id);
        p.record = file; p.recordSize = size; p.recordSeconds = seconds;
        return 1;
    }
    /** An empty name attaches nothing. */
    @Implementation public int SetDocFile(int id, String file) {
        if (file == null || file.isEmpty()) return 1;
        if (!exists(file)) return 0;
        parts(id).doc = file;
        return 1;
    }

    private static String now() { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date()); }
    private static String myName() {
        List<Object[]> r = rows(db, "SELECT Name FROM qihua_userinfo WHERE UserID=?", String.valueOf(userId));
        return r.isEmpty() ? account : str(r.get(0)[0]);
    }
    /** Inserts a row I write into table and returns its local id (0: not signed in). */
    private static int written(String table, ContentValues cv, String toptime) {
        LOCK.lock();
        try {
            if (db == null || userId == 0) return 0;
            cv.put("Senduser", account);
            cv.put("sendname", myName());
            cv.put("CreateTime", now());
            cv.put("SendFlag", "1");
            cv.put("SeeFlag", "1");
            cv.put("SendStatus", "1"); // not sent until Send*
            long ms = 0; // days pinned
            try { ms = Long.parseLong(toptime == null ? "" : toptime.trim()); } catch (NumberFormatException e) { /* not pinned */ }
            cv.put("toptime", toptime == null ? "" : toptime);
            if (ms > 0) {
                cv.put("istop", 1);
                cv.put("endtoptime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(System.currentTimeMillis() + ms * 86400000L)));
            }
            return (int) db.insertOrThrow(table, null, cv);
        } finally { LOCK.unlock(); }
    }
    @Implementation public int CreateMsgBoard(String subject, String summary, int isZan, String toptime) {
        ContentValues cv = new ContentValues();
        cv.put("Type", "0"); cv.put("Subject", subject); cv.put("Summary", summary); cv.put("isZan", isZan);
        return written("qihua_noticeinfo", cv, toptime);
    }
    @Implementation public int CreateMsgNotice(String subject, String summary, int isQueRen, int isHuifu, int isZan, String toptime) {
        ContentValues cv = new ContentValues();
        cv.put("Type", "2"); cv.put("Subject", subject); cv.put("Summary", summary);
        cv.put("isQueRen", isQueRen); cv.put("isHuifu", isHuifu); cv.put("isZan", isZan);
        return written("qihua_noticeinfo", cv, toptime);
    }
    @Implementation public int SetNoticeExtInfo(int id, int subtype, String start, String stop, String answer, String place, int confType, int confManager) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            db.execSQL("UPDATE qihua_noticeinfo SET subtype=?, startTime=?, stopTime=?, answerTime=?, place=?, ConfType=?, ConfManager=? WHERE ID=?",
                    new Object[] {subtype, start, stop, answer, place, confType, confManager, id});
            return 1;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int CreateMsgNews(String subject, String summary, int isHuifu, int isZan, String toptime, int type) {
        ContentValues cv = new ContentValues();
        cv.put("Type", type); cv.put("Subject", subject); cv.put("Summary", summary);
        cv.put("isHuifu", isHuifu); cv.put("isZan", isZan); cv.put("ApproveFlag", 0);
        cv.put("NeedAnswer", isHuifu); cv.put("NeedPraise", isZan); // the list of my news reads these names
        int id = written("qihua_newsinfo", cv, toptime);
        LOCK.lock();
        try { if (id != 0) db.execSQL("UPDATE qihua_newsinfo SET SeeFlag=0 WHERE ID=?", new Object[] {id}); } finally { LOCK.unlock(); }
        return id;
    }

    @Implementation public int SendMsgBoard(int id) { return sendNotice(real, id, 200018); }
    @Implementation public int SendMsgNotice(int id) { return sendNotice(real, id, 200016); }
    @Implementation public int RepeatSendMsgBoard(int id) { return sendNotice(real, id, 200018); }
    @Implementation public int RepeatSendMsgNotice(int id) { return sendNotice(real, id, 200016); }
    /** The server takes the notice with its parts (uploaded to the file server) and answers with event; 0: no such notice. */
    private static int sendNotice(Object self, int id, int event) {
        Parts p;
        synchronized (parts) { p = parts.remove(id); }
        if (p == null) p = new Parts();
        int status = 0;
        LOCK.lock();
        try {
            if (db == null || rows(db, "SELECT 1 FROM qihua_noticeinfo WHERE ID=?", String.valueOf(id)).isEmpty()) return 0;
            String pics = String.join(",", p.pictures);
            ContentValues cv = new ContentValues();
            if (!p.users.isEmpty() || p.draft) cv.put("recvusers", p.users);
            if (!p.depts.isEmpty()) cv.put("recvdepartments", p.depts);
            if (!pics.isEmpty()) cv.put("LocalPictureFile", pics);
            if (p.record != null) { cv.put("LocalRecordFile", p.record); cv.put("audioduration", p.recordSeconds); }
            if (p.doc != null) cv.put("localDocFile", p.doc);
            cv.put("draftflag", p.draft ? 1 : 0);
            cv.put("SendStatus", "0");
            cv.put("Revoke", "0");
            if (!p.draft) {
                List<Object[]> max = rows(db, "SELECT ifnull(max(ServID), 0) + 1 FROM qihua_noticeinfo");
                cv.put("ServID", ((Number) max.get(0)[0]).intValue());
                cv.put("CreateTime", now());
            }
            db.update("qihua_noticeinfo", cv, "ID=?", new String[] {String.valueOf(id)});
            if (!p.draft) {
                db.execSQL("UPDATE qihua_noticeinfo SET URL=? WHERE ID=?", new Object[] {page("qihua_noticeinfo", id, p), id});
                service(event == 200018 ? 0 : 2, id, "qihua_noticeinfo");
            }
        } catch (Exception e) {
            Log.w(TAG, "send notice " + id, e);
            status = 6;
        } finally { LOCK.unlock(); }
        post(self, event, status, id, "", "", "");
        return 1;
    }

    @Implementation public int SendMsgNews(int id) { return sendNews(real, id, false); }
    @Implementation public int RepeatSendMsgNews(int id) { return sendNews(real, id, true); }
    /** Sends news id for approval (ApproveFlag 0), its pictures uploaded; returns id (0: no such news) and answers 200021. */
    private static int sendNews(Object self, int id, boolean again) {
        Parts p;
        synchronized (parts) { p = parts.remove(id); }
        if (p == null) p = new Parts();
        int status = 0;
        LOCK.lock();
        try {
            if (db == null || rows(db, "SELECT 1 FROM qihua_newsinfo WHERE ID=?", String.valueOf(id)).isEmpty()) return 0;
            ContentValues cv = new ContentValues();
            cv.put("draftflag", p.draft ? 1 : 0);
            cv.put("SendStatus", 0);
            cv.put("ApproveFlag", 0);
            cv.put("Revoke", 0);
            if (!p.pictures.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String f : p.pictures) names.add(FileServer.store(new File(f)));
                cv.put("PictureFile", String.join(",", names));
                cv.put("LocalPictureFile", String.join(",", p.pictures));
            }
            if (!p.draft) {
                List<Object[]> max = rows(db, "SELECT ifnull(max(ServID), 0) + 1 FROM qihua_newsinfo");
                if (!again) cv.put("ServID", ((Number) max.get(0)[0]).intValue());
                cv.put("CreateTime", now());
            }
            db.update("qihua_newsinfo", cv, "ID=?", new String[] {String.valueOf(id)});
            if (!p.draft) {
                db.execSQL("UPDATE qihua_newsinfo SET URL=? WHERE ID=?", new Object[] {page("qihua_newsinfo", id, null), id});
                service(6, id, "qihua_newsinfo");
            }
        } catch (Exception e) {
            Log.w(TAG, "send news " + id, e);
            status = 6;
        } finally { LOCK.unlock(); }
        post(self, 200021, status, id, "", "", "");
        return id;
    }

    @Implementation public int RevokeMsgBoard(int id) { return revoke(real, "qihua_noticeinfo", id, 200019, "RevokeName"); }
    @Implementation public int RevokeMsgNotice(int id) { return revoke(real, "qihua_noticeinfo", id, 200017, "RevokeName"); }
    @Implementation public int RevokeMsgNews(int id) { return revoke(real, "qihua_newsinfo", id, 200022, "revokename"); }
    private static int revoke(Object self, String table, int id, int event, String nameCol) {
        int status = 1;
        LOCK.lock();
        try {
            // a notice is revoked by its sender; news also by the auditor
            String who = table.equals("qihua_newsinfo") ? "" : " AND Senduser=?";
            if (db != null && !rows(db, "SELECT 1 FROM " + table + " WHERE ID=?" + who, who.isEmpty() ? new String[] {String.valueOf(id)} : new String[] {String.valueOf(id), account}).isEmpty()) {
                db.execSQL("UPDATE " + table + " SET Revoke=1, " + nameCol + "=? WHERE ID=?", new Object[] {myName(), id});
                if (table.equals("qihua_newsinfo")) db.execSQL("UPDATE qihua_newsinfo SET RevokeTime=? WHERE ID=?", new Object[] {now(), id});
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(self, event, status, id, "", "", "");
        return 1;
    }

    /** The message list's entry for a service (0 announcements, 2 notices, 3 news, 6 news to audit) names its newest item (msgid: its local id). */
    private static void service(int type, int id, String table) {
        Object subject = rows(db, "SELECT Subject FROM " + table + " WHERE ID=?", String.valueOf(id)).get(0)[0];
        db.execSQL("INSERT INTO qihua_message(isservice, servicetype, msgid, content, crtime, seeflag) VALUES(1, ?, ?, ?, ?, 1)", new Object[] {type, id, subject, now()});
    }
    @Implementation public int DeleteNotice(int id) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            db.execSQL("UPDATE qihua_noticeinfo SET Deleted='1' WHERE ID=?", new Object[] {id});
            return 1;
        } finally { LOCK.unlock(); }
    }

    /** result 0 passes news id, 1 rejects it with reason; news already decided answers status 17. */
    @Implementation public int ApproveMsgNews(int id, int result, String reason) {
        int status = 17;
        LOCK.lock();
        try {
            if (db == null) return 0;
            List<Object[]> r = rows(db, "SELECT ApproveFlag, Revoke FROM qihua_newsinfo WHERE ID=?", String.valueOf(id));
            if (r.isEmpty()) return 0;
            if (((Number) r.get(0)[0]).intValue() == 0 && ((Number) r.get(0)[1]).intValue() == 0) {
                db.execSQL("UPDATE qihua_newsinfo SET ApproveFlag=?, AppvoreTime=?, RejectReason=? WHERE ID=?",
                        new Object[] {result == 0 ? 1 : 2, now(), reason == null ? "" : reason, id});
                if (result == 0) service(3, id, "qihua_newsinfo");
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200023, status, id, "", "", "");
        return 1;
    }

    /** Forwards notice id to the users (UserIDs) with a note: my copy of what went out, then 200030. */
    @Implementation public int FWMsgNotice(int id, String users, String note) {
        int status = 1;
        LOCK.lock();
        try {
            Cursor c = db == null || CountItem(users) == 0 ? null : db.rawQuery("SELECT * FROM qihua_noticeinfo WHERE ID=?", new String[] {String.valueOf(id)});
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        ContentValues cv = new ContentValues();
                        android.database.DatabaseUtils.cursorRowToContentValues(c, cv);
                        cv.remove("ID");
                        cv.put("fwid", id);
                        cv.put("recvusers", users);
                        cv.put("SendFlag", "1"); cv.put("SeeFlag", "1"); cv.put("RecvFlag", "0"); cv.put("Revoke", "0");
                        cv.put("Senduser", account); cv.put("sendname", myName()); cv.put("CreateTime", now());
                        if (note != null && !note.isEmpty()) cv.put("content", note);
                        cv.put("ServID", ((Number) rows(db, "SELECT ifnull(max(ServID), 0) + 1 FROM qihua_noticeinfo").get(0)[0]).intValue());
                        db.insertOrThrow("qihua_noticeinfo", null, cv);
                        status = 0;
                    }
                } finally { c.close(); }
            }
        } finally { LOCK.unlock(); }
        post(real, 200030, status, id, "", "", "");
        return 1;
    }

    /** A change to a meeting notice: the text is kept with it, its page made again, then 200040. */
    @Implementation public int ModifyMsgNotice(int id, String change) {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && !rows(db, "SELECT 1 FROM qihua_noticeinfo WHERE ID=?", String.valueOf(id)).isEmpty()) {
                db.execSQL("UPDATE qihua_noticeinfo SET content=?, modifyid=modifyid+1 WHERE ID=?", new Object[] {change, id});
                db.execSQL("UPDATE qihua_noticeinfo SET URL=? WHERE ID=?", new Object[] {page("qihua_noticeinfo", id, null), id});
                status = 0;
            }
        } catch (Exception e) {
            Log.w(TAG, "modify notice " + id, e);
        } finally { LOCK.unlock(); }
        post(real, 200040, status, id, "", "", "");
        return 1;
    }

    /** Marks item id of kind type read: 1 notice, 2 announcement, 3 survey, 4 news, 5 telephone notice, 6 reminder, 7 app message, 8 meeting notice, 9 minutes, 10 flow. */
    @Implementation public int SetSeeInfo(int type, int id) {
        String[] t = {null, "qihua_noticeinfo", "qihua_noticeinfo", "qihua_noticeinfo", "qihua_newsinfo", "qihua_telnotice", "qihua_recvremind",
                "qihua_appmessage", "qihua_noticeinfo", "qihua_confsummary", "qihua_flowinfo"};
        if (type < 1 || type >= t.length) return 0;
        LOCK.lock();
        try {
            if (db == null) return 0;
            String one = type <= 3 || type == 8 ? "'1'" : "1"; // the notice table keeps its flags as text
            db.execSQL("UPDATE " + t[type] + " SET SeeFlag=" + one + " WHERE ID=?", new Object[] {id});
            return 1;
        } finally { LOCK.unlock(); }
    }

    /**
     * The web page of a notice or news item: built from its row (subject, sender, time, text, pictures,
     * voice, attachment, change), stored on the file server; returns the name it is served under.
     */
    private static String page(String table, int id, Parts p) throws java.io.IOException {
        boolean notice = table.equals("qihua_noticeinfo");
        Object[] r = rows(db, "SELECT Subject, sendname, CreateTime, Summary, content, " + (notice ? "LocalPictureFile, LocalRecordFile, localDocFile, place, startTime, stopTime"
                : "PictureFile, '', '', '', '', ''") + " FROM " + table + " WHERE ID=?", String.valueOf(id)).get(0);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(r[0])).append("</title></head><body><h2>")
                .append(esc(r[0])).append("</h2><p>").append(esc(r[1])).append(" ").append(esc(r[2])).append("</p>");
        if (!str(r[8]).isEmpty()) h.append("<p>").append(esc(r[9])).append(" - ").append(esc(r[10])).append(" @ ").append(esc(r[8])).append("</p>");
        h.append("<div>").append(esc(r[3]).replace("\n", "<br>")).append("</div>");
        if (!str(r[4]).isEmpty() && !str(r[4]).equals(str(r[3]))) h.append("<div>").append(esc(r[4]).replace("\n", "<br>")).append("</div>");
        for (String pic : str(r[5]).split(",")) {
            if (!pic.isEmpty()) h.append("<p><img src=\"").append(esc(served(pic))).append("\" style=\"max-width:100%\"></p>");
        }
        if (!str(r[6]).isEmpty()) h.append("<p><audio controls src=\"").append(esc(served(str(r[6])))).append("\"></audio></p>");
        if (!str(r[7]).isEmpty()) h.append("<p><a href=\"").append(esc(served(str(r[7])))).append("\">").append(esc(new File(str(r[7])).getName())).append("</a></p>");
        File f = File.createTempFile("page", ".html");
        Files.write(f.toPath(), h.append("</body></html>").toString().getBytes("UTF-8"));
        try { return FileServer.store(f); } finally { f.delete(); }
    }
    /** The file server's name for a local file (uploaded) or for a name it already serves. */
    private static String served(String file) throws java.io.IOException {
        return new File(file).isFile() ? FileServer.store(new File(file)) : file;
    }
    private static String esc(Object o) { return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    /** A notice or news item whose URL the file server doesn't hold gets its page made from its row. */
    private static String pageOf(String url) {
        if (url == null || url.isEmpty() || url.contains(":") || FileServer.file(url) != null) return url;
        LOCK.lock();
        try {
            if (db == null) return url;
            for (String t : new String[] {"qihua_noticeinfo", "qihua_newsinfo"}) {
                List<Object[]> r = rows(db, "SELECT ID FROM " + t + " WHERE URL=?", url);
                if (!r.isEmpty()) {
                    String name = page(t, ((Number) r.get(0)[0]).intValue(), null);
                    db.execSQL("UPDATE " + t + " SET URL=? WHERE URL=?", new Object[] {name, url});
                    return name;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "page " + url, e);
        } finally { LOCK.unlock(); }
        return url;
    }

    /** The company file cabinet: the server's file classes and files replace the local ones (downloaded paths kept), then 200027. */
    @Implementation public int GetCompanyFile() {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && compId != 0) {
                String c = String.valueOf(compId);
                db.beginTransaction();
                try {
                    db.delete("qihua_fileclass", null, null);
                    for (Object[] r : rows(server(), "SELECT id, subject, fileclass, parentid, createtime FROM qihua_fileclass WHERE compid=?", c))
                        db.execSQL("INSERT INTO qihua_fileclass(id, subject, fileclass, parentid, createtime) VALUES(?,?,?,?,?)", r);
                    Map<String, Object> got = new HashMap<>();
                    for (Object[] r : rows(db, "SELECT id, localpath FROM qihua_companyfile")) got.put(str(r[0]), r[1]);
                    db.delete("qihua_companyfile", null, null);
                    for (Object[] r : rows(server(), "SELECT id, filename, summary, fileclass, filepath, filesize, createtime, senduser, subject, sendname FROM qihua_companyfile WHERE compid=?", c)) {
                        Object[] v = java.util.Arrays.copyOf(r, 11);
                        v[10] = got.get(str(r[0]));
                        db.execSQL("INSERT INTO qihua_companyfile(id, filename, summary, fileclass, filepath, filesize, createtime, senduser, subject, sendname, localpath)"
                                + " VALUES(?,?,?,?,?,?,?,?,?,?,?)", v);
                    }
                    db.setTransactionSuccessful();
                    status = 0;
                } finally { db.endTransaction(); }
            }
        } catch (Exception e) {
            Log.w(TAG, "company files", e);
        } finally { LOCK.unlock(); }
        post(real, 200027, status, 0, "", "", "");
        return 1;
    }

    /**
     * AddCollection for notices (5), announcements (6) and news (7), as WebViewHelper's collect menu calls it
     * (type, sender account, sender name, relation account, item id, subject, page url, picture, size, duration):
     * kept on the server and locally, then 200105 (1: already collected). AddCollection(...) is
     * "return collect(real, type, user, name, acc, id, subject, content, picture, size, duration);".
     */
    private static int collect(Object self, int type, String user, String name, String acc, int id, String subject, String content,
                               String picture, int size, int duration) {
        int status = 2;
        LOCK.lock();
        try {
            if (db != null && compId != 0) {
                if (!rows(db, "SELECT 1 FROM qihua_collect WHERE type=? AND relationid=?", String.valueOf(type), String.valueOf(id)).isEmpty()) {
                    status = 1;
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type); cv.put("peeruser", user); cv.put("peername", name); cv.put("relationacc", acc);
                    cv.put("relationid", id); cv.put("subject", subject); cv.put("content", content); cv.put("picturefile", picture);
                    cv.put("filesize", size); cv.put("duration", String.valueOf(duration)); cv.put("createtime", now());
                    long rowId = db.insertOrThrow("qihua_collect", null, cv);
                    cv.put("id", rowId);
                    cv.put("compid", compId);
                    server().insertOrThrow("qihua_collect", null, cv);
                    status = 0;
                }
            }
        } finally { LOCK.unlock(); }
        post(self, 200105, status, id, "", "", "");
        return 1;
    }
    private static final String COLLECT = "id, relationid, subject, peeruser, peername, relationacc, type, filepath, filesize, duration, content, createtime, picturefile";
    @Implementation public int RemCollection(int id) {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && compId != 0) {
                db.execSQL("DELETE FROM qihua_collect WHERE id=?", new Object[] {id});
                server().execSQL("DELETE FROM qihua_collect WHERE id=? AND compid=?", new Object[] {id, compId});
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200106, status, id, "", "", "");
        return 1;
    }
    /** My favourites as the server keeps them: those not here yet are added (the ones here stay, with their downloads), then 200104. */
    @Implementation public int GetCollection() {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && compId != 0) {
                for (Object[] r : rows(server(), "SELECT " + COLLECT + " FROM qihua_collect WHERE compid=?", String.valueOf(compId)))
                    db.execSQL("INSERT OR IGNORE INTO qihua_collect(" + COLLECT + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", r);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200104, status, 0, "", "", "");
        return 1;
    }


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
