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
        if (url == null || url.matches("(?i)^(https?|file):.*")) return url;
        return "http://" + GetFileServer(url) + (url.startsWith("/") ? url.substring(1) : url);
    }
    @Implementation public String NewZipFile(String file) {
        File f = new File(file);
        String dir = fileDir != null ? fileDir : f.getParent();
        return new File(dir, "zip_" + f.getName()).getPath();
    }

    // ---- chat (messages, files) ----
    // A message I send is written to qihua_message first (issend 1, sendfail 3 while on its way), then
    // the server's answer follows: 100208/100202 for text; 100206 progress, then 100209/100201 for a file,
    // whose upload the file server keeps (content = the name it serves it under). The server refuses a
    // send to an account that is not in the company's directory (or a group I don't have).
    private static final AtomicInteger msgSerial = new AtomicInteger(), transfers = new AtomicInteger(1000000);
    private static final Set<Integer> cancelled = java.util.Collections.synchronizedSet(new HashSet<Integer>());

    @Implementation public int SendMsgIM(String to, String content, int type, String font) {
        int id = newMessage(to, type, content, null, 0, "", font);
        if (id != 0) deliverText(real, id, to);
        return id;
    }
    @Implementation public int JNISendMsgFile(String to, String file, int type, String font, int second, int progress, int unzip) {
        File f = new File(file);
        int id = newMessage(to, type, "", file, (int) f.length(), second > 0 ? String.valueOf(second) : "", type == 6 ? font : "");
        if (id != 0) upload(real, id);
        return id;
    }
    @Implementation public int RepeatSendMsg(int id) {
        Object[] m = message(id, "touser", "sendfail = 3");
        if (m == null) return 0;
        deliverText(real, id, str(m[0]));
        return 1;
    }
    @Implementation public int RepeatSendFile(int id, int flag) {
        if (message(id, "touser", "sendfail = 3") == null) return 0;
        upload(real, id);
        return 1;
    }
    @Implementation public int RevokeMsg(int id) {
        Object[] m = message(id, "fromuser, msgid", null);
        boolean mine = m != null && str(m[0]).equals(account) && m[1] != null && ((Number) m[1]).intValue() != 0;
        if (mine) chatSql("DELETE FROM qihua_message WHERE ID=?", id);
        post(real, 100211, mine ? 0 : 1, id, "", "", "");
        return 1;
    }
    @Implementation public int DeleteMessage(int id) { chatSql("DELETE FROM qihua_message WHERE ID=?", id); return 1; }
    /** I have seen the dialog with account (a colleague or a group). */
    @Implementation public int SeeMessage(String acc) {
        chatSql("UPDATE qihua_message SET seeflag=1 WHERE isservice=0 AND (touser=? OR (totype=0 AND fromuser=?))", acc, acc);
        return 1;
    }
    @Implementation public String GetGroupName(String acc) {
        LOCK.lock();
        try {
            if (db == null) return "";
            List<Object[]> r = rows(db, "SELECT Groupname FROM qihua_chatgroup WHERE GroupAccount=?", str(acc));
            return r.isEmpty() ? "" : str(r.get(0)[0]);
        } finally { LOCK.unlock(); }
    }
    /** Stores the item in my collection; status 1 when the same item is there already. */
    @Implementation public int AddCollection(int type, String peer, String peerName, String relation, int relationId, String subject,
            String content, String picture, int size, int duration) {
        int status = 1, id = 0;
        LOCK.lock();
        try {
            if (db != null && rows(db, "SELECT 1 FROM qihua_collect WHERE type=? AND relationid=? AND ifnull(relationacc,'')=?",
                    String.valueOf(type), String.valueOf(relationId), str(relation)).isEmpty()) {
                ContentValues cv = new ContentValues();
                cv.put("type", type); cv.put("peeruser", peer); cv.put("peername", peerName); cv.put("relationacc", relation);
                cv.put("relationid", relationId); cv.put("subject", subject); cv.put("content", content); cv.put("picturefile", picture);
                cv.put("filesize", size); cv.put("duration", String.valueOf(duration)); cv.put("createtime", now());
                id = (int) db.insert("qihua_collect", null, cv);
                status = id > 0 ? 0 : 2;
            }
        } finally { LOCK.unlock(); }
        post(real, 200105, status, id, "", "", "");
        return 1;
    }
    /** Downloads url (a full http:// address, or a name the file server holds) to file: 100207 progress, then 100204. */
    @Implementation public int GetMsgFile(final String url, final String file, int flag) {
        final int id = transfers.incrementAndGet();
        final Object self = real;
        new Thread() {
            public void run() {
                int status = 1;
                try {
                    String u = url.matches("(?i)^https?://.*") ? url : "http://" + FileServer.address() + url.replaceFirst("^/", "");
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(u).openConnection();
                    long size = c.getContentLengthLong(), got = 0;
                    File out = new File(file);
                    if (out.getParentFile() != null) out.getParentFile().mkdirs();
                    try (InputStream in = c.getInputStream(); java.io.OutputStream o = new java.io.FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int last = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (cancelled.remove(id)) throw new java.io.IOException("cancelled");
                            o.write(buf, 0, n);
                            got += n;
                            int p = size > 0 ? (int) (got * 100 / size) * 10 : 0;
                            if (p > last && p < 1000) post(self, 100207, last = p, id, "", "", "");
                        }
                    }
                    post(self, 100207, 1000, id, "", "", "");
                    status = 0;
                } catch (Exception e) {
                    Log.w(TAG, "download " + url, e);
                    new File(file).delete();
                }
                post(self, 100204, status, id, url, file, "");
            }
        }.start();
        return id;
    }
    /** Stops the upload of message id, or the download id. */
    @Implementation public void CancelFile(int id) { cancelled.add(id); }

    /** Writes my outgoing message to the local database; returns its id (0: not written). */
    private static int newMessage(String to, int type, String content, String path, int size, String duration, String imageSize) {
        LOCK.lock();
        try {
            if (db == null || account.isEmpty() || to == null || to.isEmpty()) return 0;
            boolean group = !rows(db, "SELECT 1 FROM qihua_chatgroup WHERE GroupAccount=?", to).isEmpty();
            ContentValues cv = new ContentValues();
            cv.put("totype", group ? 1 : 0); cv.put("touser", to); cv.put("fromuser", account); cv.put("account", to);
            cv.put("content", content); cv.put("msgtype", type); cv.put("localpath", path);
            cv.put("filepath", path == null ? null : new File(path).getName()); cv.put("filesize", size);
            cv.put("duration", duration); cv.put("imageSize", imageSize); cv.put("sendtime", now()); cv.put("crtime", now());
            cv.put("sendfail", 3); cv.put("seeflag", 1); cv.put("issend", 1);
            return (int) Math.max(0, db.insert("qihua_message", null, cv));
        } finally { LOCK.unlock(); }
    }
    /** The given columns of my message id, after setting update when given; null if there is none. */
    private static Object[] message(int id, String cols, String update) {
        LOCK.lock();
        try {
            if (db == null) return null;
            if (update != null) db.execSQL("UPDATE qihua_message SET " + update + " WHERE ID=?", new Object[] {id});
            List<Object[]> r = rows(db, "SELECT " + cols + " FROM qihua_message WHERE ID=?", String.valueOf(id));
            return r.isEmpty() ? null : r.get(0);
        } finally { LOCK.unlock(); }
    }
    private static void chatSql(String sql, Object... args) {
        LOCK.lock();
        try { if (db != null) db.execSQL(sql, args); } finally { LOCK.unlock(); }
    }
    /** Whether the server takes a message to: a colleague in the directory, or a group I have. */
    private static boolean reachable(String to) {
        LOCK.lock();
        try {
            return db != null && (!rows(db, "SELECT 1 FROM qihua_chatgroup WHERE GroupAccount=?", to).isEmpty()
                    || !rows(server(), "SELECT 1 FROM qihua_userinfo WHERE compid=? AND Account=? AND ifnull(Deleted,0)=0",
                            String.valueOf(compId), to).isEmpty());
        } finally { LOCK.unlock(); }
    }
    /** The server's answer to a text: it keeps the message (msgid) or refuses it. */
    private static void deliverText(Object self, int id, String to) {
        boolean ok = reachable(to);
        chatSql("UPDATE qihua_message SET sendfail=?, msgid=? WHERE ID=?", ok ? 0 : 1, ok ? msgSerial.incrementAndGet() : 0, id);
        post(self, ok ? 100208 : 100202, 0, id, "", "", "");
    }
    /** Uploads message id's file to the file server on a worker thread: 100206 steps, then 100209 or 100201. */
    private static void upload(final Object self, final int id) {
        final Object[] m = message(id, "touser, localpath", null);
        final int from = session;
        cancelled.remove(id);
        new Thread() {
            public void run() {
                boolean ok = false;
                String name = "";
                try {
                    File f = new File(str(m[1]));
                    if (f.isFile() && reachable(str(m[0]))) {
                        for (int p = 0; p < 1000 && !cancelled.contains(id); p += 250) {
                            post(self, 100206, p, id, "", "", "");
                            Thread.sleep(100);
                        }
                        if (!cancelled.remove(id)) {
                            name = FileServer.store(f);
                            ok = true;
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "upload " + id, e);
                }
                if (from != session) return;
                if (ok) {
                    chatSql("UPDATE qihua_message SET sendfail=0, content=?, msgid=? WHERE ID=?", name, msgSerial.incrementAndGet(), id);
                    post(self, 100206, 1000, id, "", "", "");
                } else {
                    chatSql("UPDATE qihua_message SET sendfail=1 WHERE ID=?", id);
                }
                post(self, ok ? 100209 : 100201, 0, id, "", "", "");
            }
        }.start();
    }
    private static String now() { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()); }


    // ---- groups and common groups ----


    // ---- contacts and calls ----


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
