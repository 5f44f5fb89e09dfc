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
 * maxfilesize, expires, services, wakemode); rights(compid, userid, audit, hidden) holds per-user rights. A company past its expires date (yyyy-MM-dd) is refused with status 14. Example:
 *   INSERT INTO companies(compid,name,display) VALUES(7,'Acme','Acme Ltd');
 *   INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'Office');
 *   INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,101,'zhang','Zhang San','13800000001');
 *   INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);
 * Sign-in finds the user by qihua_userinfo.Mobile; the chosen company's rows of each table the file
 * fills replace that table's local rows (an added compid column dropped), then 200002 (status 0) and 200003 follow.
 * Unknown mobile: 200002 status 3; several companies and none chosen: status 15.
 * versions(version, package, mustupdate, description) holds the newest client (its package a file the file server
 * serves) and devices(compid, userid, DeviceID, DevType, ..., ISBlack, online) the devices of each account.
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
    private static volatile List<Object[]> myCompanies = new ArrayList<>();
    private static String mobile = "", account = "", compName = "", compDisplay = "", callout = "", fileDir;
    private static volatile int session, useComp, compId, userId, maxFileSize, wakeMode;
    private static volatile String services = "";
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
    @Implementation public int SetVersion(String ver, int os) { version = ver; return 1; }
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
    @Implementation public int SetMobileInfo(String vendor, String model, String os) { brand = vendor; phoneModel = model; return 1; }
    @Implementation public int SetDeviceID(String id) { deviceId = id; return 1; }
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

    /** Copies company comp's tables (only: just these) into the local database and takes on that identity. */
    private static void signIn(int comp, String... only) {
        String c = String.valueOf(comp);
        Object[] company = rows(server(), "SELECT name, display, callout, maxfilesize, services, wakemode FROM companies WHERE compid=?", c).get(0);
        Object[] me = rows(server(), "SELECT UserID, Account FROM qihua_userinfo WHERE compid=? AND Mobile=?", c, mobile).get(0);
        db.beginTransaction();
        try {
            for (String t : only.length > 0 ? java.util.Arrays.asList(only) : serverTables) {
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
            spell();
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
        compId = comp;
        compName = str(company[0]);
        compDisplay = company[1] == null ? compName : str(company[1]);
        callout = str(company[2]);
        maxFileSize = company[3] == null ? 0 : ((Number) company[3]).intValue();
        services = str(company[4]);
        wakeMode = num(company[5]);
        userId = ((Number) me[0]).intValue();
        account = str(me[1]);
    }

    /** Fills the spellings the server data leaves empty: FullSpell "zhangsan", InitSpell "zs", surname "张", firstspell "Z". */
    private static void spell() {
        com.ixvivik.qihua.view.CharacterParser cp = com.ixvivik.qihua.view.CharacterParser.getInstance();
        for (Object[] u : rows(db, "SELECT UserID, Name FROM qihua_userinfo WHERE ifnull(FullSpell,'')='' OR ifnull(InitSpell,'')=''"
                + " OR ifnull(surname,'')='' OR ifnull(firstspell,'')=''")) {
            String name = str(u[1]).trim(), init = "";
            if (name.isEmpty()) continue;
            for (int i = 0; i < name.length(); i++) {
                String one = cp.getSelling(name.substring(i, i + 1));
                if (!one.isEmpty()) init += one.charAt(0);
            }
            String first = cp.getSelling(name.substring(0, 1)).toUpperCase(java.util.Locale.US);
            db.execSQL("UPDATE qihua_userinfo SET FullSpell=ifnull(nullif(FullSpell,''),?), InitSpell=ifnull(nullif(InitSpell,''),?),"
                    + " surname=ifnull(nullif(surname,''),?), firstspell=ifnull(nullif(firstspell,''),?) WHERE UserID=?",
                    new Object[] {cp.getSelling(name), init, name.substring(0, 1), first.isEmpty() ? "#" : first.substring(0, 1), u[0]});
        }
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
    /** The company's opened services (companies.services, codes separated by commas; none listed, none opened). */
    @Implementation public int SupportService(int code) { return ("," + services.replace(" ", "") + ",").contains("," + code + ",") ? 1 : 0; }
    @Implementation public int AuthServiceCreate(int code) { return SupportService(code); }
    /** rights(compid, userid, audit, hidden): my audit right, and the number kinds (0 mobile ... 5 e-mail) a user's card hides. */
    @Implementation public int GetApproveAuth() { return right(userId, "audit").equals("1") ? 1 : 0; }
    @Implementation public int PhoneVisible(int user, int kind) { return ("," + right(user, "hidden").replace(" ", "") + ",").contains("," + kind + ",") ? 0 : 1; }
    private static String right(int user, String col) {
        List<Object[]> r = rows(server(), "SELECT " + col + " FROM rights WHERE compid=? AND userid=?", String.valueOf(compId), String.valueOf(user));
        return r.isEmpty() ? "" : str(r.get(0)[0]);
    }
    @Implementation public int IsDeviceLogin(int type) { return deviceOnline(type); }
    @Implementation public int GetServerWakeMode() { return wakeMode; }
    @Implementation public int GetRingType() { return setting("ring"); }
    @Implementation public int SetRingType(int t) { return setting("ring", t); }
    @Implementation public int GetMsgShowType() { return setting("msgshow"); }
    @Implementation public int SetMsgShowType(int t) { return setting("msgshow", t); }
    @Implementation public int GetGroupMsgShowType(String acc) { return setting("groupshow." + acc); }
    @Implementation public int SetGroupMsgShowType(String acc, int t) { return setting("groupshow." + acc, t); }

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
    /** Stores the item in my collection, here and on the server; status 1 when the same item is there already. */
    @Implementation public int AddCollection(int type, String peer, String peerName, String relation, int relationId, String subject,
            String content, String picture, int size, int duration) {
        return collect(real, type, peer, peerName, relation, relationId, subject, content, picture, size, duration);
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
    // Discussion groups: qihua_chatgroup (UserAccount = the manager; mode 1 lets members rename, add and leave
    // unless forbidexit is 1) and qihua_chatgroupuser. The server's rules: only the manager dissolves, removes,
    // hands over management or changes mode and exit; a group needs three people. Refused: status 2.
    private static final List<String[]> comUsers = new ArrayList<>();
    private static final AtomicInteger groupSeq = new AtomicInteger();

    @Implementation public String CreateGroupAccount(int type) {
        return "g" + compId + "x" + Long.toString(System.currentTimeMillis(), 36) + groupSeq.incrementAndGet();
    }

    /** Called as (group account, name, member accounts without me, type, flag); an empty name is made of the members' names. */
    @Implementation public int CreateGroupChat(String acc, String name, String users, int type, int flag) {
        int status = 2;
        LOCK.lock();
        try {
            List<Object[]> members = groupUsers(account + "," + users);
            if (db != null && members.size() >= 3 && group(acc) == null) {
                StringBuilder names = new StringBuilder();
                for (Object[] m : members) names.append(names.length() > 0 ? "、" : "").append(str(m[2]));
                db.execSQL("INSERT INTO qihua_chatgroup(GroupID, GroupAccount, Groupname, UserAccount, CreateTime) VALUES"
                        + "((SELECT IFNULL(MAX(GroupID), 0) + 1 FROM qihua_chatgroup), ?, ?, ?, ?)",
                        new Object[] {acc, name == null || name.isEmpty() ? names.toString() : name, account, now()});
                addGroupUsers(acc, members);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200202, status, 0, acc, "", "");
        return 1;
    }

    @Implementation public int ModifyGroup(String acc, String name, String bulletin, int mode, int forbid) {
        int status = 2;
        String newName = name;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            boolean manager = g != null && account.equals(str(g[1]));
            if (g != null && isMember(g, account) && (manager || (num(g[2]) == 1 && num(g[2]) == mode && num(g[3]) == forbid))) {
                if (newName == null || newName.trim().isEmpty()) newName = str(g[4]);
                db.execSQL("UPDATE qihua_chatgroup SET Groupname=?, Bulletin=?, mode=?, forbidexit=?, Version=Version+1 WHERE GroupAccount=?",
                        new Object[] {newName, bulletin == null ? "" : bulletin, mode, forbid, acc});
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200203, status, 0, acc, str(newName), "");
        return 1;
    }

    @Implementation public int DropGroup(String acc) {
        int status = 2;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            if (g != null && account.equals(str(g[1]))) {
                dropLocalGroup(g);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200204, status, 0, acc, "", "");
        return 1;
    }

    /** The manager, or any member in mode 1, adds colleagues of the directory; those already in are left as they are. */
    @Implementation public int GroupAddUser(String acc, String users) {
        int status = 2;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            List<Object[]> add = groupUsers(users);
            if (g != null && isMember(g, account) && (account.equals(str(g[1])) || num(g[2]) == 1) && !add.isEmpty()) {
                addGroupUsers(acc, add);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200205, status, 0, acc, users, "");
        return 1;
    }

    /** Only the manager removes members, never himself. */
    @Implementation public int GroupDelUser(String acc, String users) {
        int status = 2;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            if (g != null && account.equals(str(g[1])) && !("," + users + ",").contains("," + account + ",")) {
                for (String u : users.split(",")) db.execSQL("DELETE FROM qihua_chatgroupuser WHERE GroupID=? AND Account=?", new Object[] {g[0], u.trim()});
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200206, status, 0, acc, users, "");
        return 1;
    }

    /** The manager, or a member where exit is not forbidden, leaves; the group leaves my list. */
    @Implementation public int LeaveGroup(String acc) {
        int status = 2;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            if (g != null && isMember(g, account) && (account.equals(str(g[1])) || num(g[3]) == 0)) {
                dropLocalGroup(g);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200207, status, 0, acc, "", "");
        return 1;
    }

    @Implementation public int GroupChangeManager(String acc, String manager) {
        int status = 2;
        LOCK.lock();
        try {
            Object[] g = group(acc);
            if (g != null && account.equals(str(g[1])) && isMember(g, manager) && !account.equals(manager)) {
                db.execSQL("UPDATE qihua_chatgroup SET UserAccount=? WHERE GroupAccount=?", new Object[] {manager, acc});
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200210, status, 0, acc, manager, "");
        return 1;
    }

    @Implementation public int IsGroupManager(String acc, String user) {
        LOCK.lock();
        try {
            Object[] g = group(acc);
            return g != null && user != null && user.equals(str(g[1])) ? 1 : 0;
        } finally { LOCK.unlock(); }
    }
    /** Called with the group's GroupID. */
    @Implementation public int GroupMode(int groupId) { return groupFlag("mode", groupId); }
    @Implementation public int GroupForbidExit(int groupId) { return groupFlag("forbidexit", groupId); }

    private static int groupFlag(String col, int groupId) {
        LOCK.lock();
        try {
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT " + col + " FROM qihua_chatgroup WHERE GroupID=?", String.valueOf(groupId));
            return r.isEmpty() ? 0 : num(r.get(0)[0]);
        } finally { LOCK.unlock(); }
    }

    /** GroupID, UserAccount (manager), mode, forbidexit, Groupname of the group acc, or null. */
    private static Object[] group(String acc) {
        if (db == null || acc == null) return null;
        List<Object[]> r = rows(db, "SELECT GroupID, UserAccount, mode, forbidexit, Groupname FROM qihua_chatgroup WHERE GroupAccount=?", acc);
        return r.isEmpty() ? null : r.get(0);
    }

    private static boolean isMember(Object[] g, String user) {
        return !rows(db, "SELECT 1 FROM qihua_chatgroupuser WHERE GroupID=? AND Account=?", str(g[0]), str(user)).isEmpty();
    }

    /** UserID, Account, Name of each distinct account of the csv that the directory knows, in the csv's order. */
    private static List<Object[]> groupUsers(String csv) {
        List<Object[]> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String a : (csv == null || db == null ? "" : csv).split(",")) {
            if (a.trim().isEmpty() || !seen.add(a.trim())) continue;
            out.addAll(rows(db, "SELECT UserID, Account, Name FROM qihua_userinfo WHERE Account=?", a.trim()));
        }
        return out;
    }

    private static void addGroupUsers(String acc, List<Object[]> users) {
        Object[] g = group(acc);
        for (Object[] u : users) {
            if (isMember(g, str(u[1]))) continue;
            db.execSQL("INSERT INTO qihua_chatgroupuser(GroupID, UserID, Account, SortOrder) VALUES(?, ?, ?,"
                    + " (SELECT IFNULL(MAX(SortOrder), 0) + 1 FROM qihua_chatgroupuser WHERE GroupID=?))", new Object[] {g[0], u[0], u[1], g[0]});
        }
    }

    private static void dropLocalGroup(Object[] g) {
        db.execSQL("DELETE FROM qihua_chatgroupuser WHERE GroupID=?", new Object[] {g[0]});
        db.execSQL("DELETE FROM qihua_chatgroup WHERE GroupID=?", new Object[] {g[0]});
    }

    private static int num(Object o) { return o instanceof Number ? ((Number) o).intValue() : 0; }

    // Common groups (qihua_comgroup, qihua_comgroupuser): the members are gathered with StartCommonGroupUsers and
    // AddCommonGroupUsers(isInCompany, account, name), encoded as "isInCompany:account:name" parts joined by ";".
    @Implementation public int StartCommonGroupUsers() { synchronized (comUsers) { comUsers.clear(); } return 1; }
    @Implementation public int AddCommonGroupUsers(int isInCompany, String acc, String name) {
        if (acc == null || acc.isEmpty()) return 0;
        synchronized (comUsers) { comUsers.add(new String[] {String.valueOf(isInCompany), acc, name == null ? "" : name}); }
        return 1;
    }
    @Implementation public String EncodeCommonGroupUsers() {
        StringBuilder sb = new StringBuilder();
        try {
            synchronized (comUsers) {
                for (String[] u : comUsers)
                    sb.append(sb.length() > 0 ? ";" : "").append(u[0]).append(':').append(URLEncoder.encode(u[1], "UTF-8"))
                            .append(':').append(URLEncoder.encode(u[2], "UTF-8"));
            }
        } catch (Exception e) { return ""; }
        return sb.toString();
    }

    @Implementation public int CreateCommonGroup(String name, String users) {
        List<String[]> members = comDecode(users);
        if (name == null || name.trim().isEmpty() || members.isEmpty()) return 0;
        int id;
        LOCK.lock();
        try {
            if (db == null) return 0;
            id = num(rows(db, "SELECT IFNULL(MAX(GroupID), 0) + 1 FROM qihua_comgroup").get(0)[0]);
            db.execSQL("INSERT INTO qihua_comgroup(GroupID, GroupAccount, Groupname, CreateTime, friends) VALUES(?, ?, ?, ?, ?)",
                    new Object[] {id, "c" + id, name.trim(), now(), users});
            comMembers(id, members);
        } finally { LOCK.unlock(); }
        post(real, 200401, 0, id, name, "", "");
        return 1;
    }
    @Implementation public int ModifyCommonGroupName(int id, String name) {
        if (name == null || name.trim().isEmpty()) return 0;
        return comChange(200402, id, "UPDATE qihua_comgroup SET Groupname=? WHERE GroupID=?", name.trim(), null);
    }
    @Implementation public int ModifyCommonGroupUsers(int id, String users) {
        List<String[]> members = comDecode(users);
        return members.isEmpty() ? 0 : comChange(200403, id, "UPDATE qihua_comgroup SET friends=? WHERE GroupID=?", users, members);
    }
    @Implementation public int RemoveCommonGroup(int id) {
        return comChange(200404, id, "DELETE FROM qihua_comgroup WHERE GroupID=?", null, new ArrayList<String[]>());
    }

    /** Runs sql (with value, if any, and the id) on an existing common group, replaces its members when given, then delivers id's event. */
    private int comChange(int event, int id, String sql, String value, List<String[]> members) {
        LOCK.lock();
        try {
            if (db == null || rows(db, "SELECT 1 FROM qihua_comgroup WHERE GroupID=?", String.valueOf(id)).isEmpty()) return 0;
            db.execSQL(sql, value == null ? new Object[] {id} : new Object[] {value, id});
            if (members != null) comMembers(id, members);
        } finally { LOCK.unlock(); }
        post(real, event, 0, id, value == null ? "" : value, "", "");
        return 1;
    }

    private static void comMembers(int id, List<String[]> members) {
        db.execSQL("DELETE FROM qihua_comgroupuser WHERE GroupId=?", new Object[] {id});
        for (String[] m : members)
            db.execSQL("INSERT INTO qihua_comgroupuser(GroupId, Account, Name, isInCompany) VALUES(?, ?, ?, ?)", new Object[] {id, m[1], m[2], m[0]});
    }

    private static List<String[]> comDecode(String users) {
        List<String[]> out = new ArrayList<>();
        try {
            for (String part : (users == null ? "" : users).split(";")) {
                String[] p = part.split(":", -1);
                if (p.length == 3 && !p[1].isEmpty())
                    out.add(new String[] {String.valueOf(Integer.parseInt(p[0])), URLDecoder.decode(p[1], "UTF-8"), URLDecoder.decode(p[2], "UTF-8")});
            }
        } catch (Exception e) { return new ArrayList<>(); }
        return out;
    }

    // Pinning: flag 0 pins (istop 1 with the time), 1 unpins. TopContactsActivity calls TopUser(deptId, userId, flag).
    @Implementation public int TopDepartment(int deptId, int flag) {
        return top("UPDATE qihua_department SET istop=?, topTime=? WHERE DeptID=?", flag, deptId);
    }
    @Implementation public int TopUser(int deptId, int userId, int flag) {
        return top("UPDATE qihua_employees SET istop=?, topTime=? WHERE DeptID=? AND UserID=?", flag, deptId, userId);
    }
    /** Pins (flag 0) or unpins a row; a change is announced as the directory's change (100009), which the contacts tree reloads on. */
    private int top(String sql, int flag, Object... ids) {
        int done;
        LOCK.lock();
        try {
            if (db == null) return 0;
            Object[] args = new Object[ids.length + 2];
            args[0] = flag == 0 ? 1 : 0;
            args[1] = now();
            System.arraycopy(ids, 0, args, 2, ids.length);
            db.execSQL(sql, args);
            done = num(rows(db, "SELECT changes()").get(0)[0]) > 0 ? 1 : 0;
        } finally { LOCK.unlock(); }
        if (done == 1) post(real, 100009, 0, 0, "", "", "");
        return done;
    }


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
        List<Object[]> c = u == null ? runningConf(who) : new ArrayList<Object[]>(); // a conference calls: it is the caller
        t.peer = u == null ? (c.isEmpty() ? who : str(c.get(0)[1])) : str(u[0]);
        t.name = u == null ? (c.isEmpty() ? "" : str(c.get(0)[2])) : str(u[1]);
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
            if (t.peer.equals(curConf)) { // leaving a conference I joined: back to the one I convene, if it runs
                List<Object[]> mine = rows(db, "SELECT ConfTermId FROM qihua_meeting WHERE Creator=? AND EndFlag=0 ORDER BY ID DESC", account);
                curConf = mine.isEmpty() ? null : str(mine.get(0)[0]);
            }
            int s = t.connected > 0 ? 0 : status;
            db.execSQL("INSERT INTO qihua_call(ID,calluser,callnumber,callname,status,calltime,duration,Outcall,videoflag,topstn,SeeFlag)"
                    + " VALUES(?,?,?,?,?,datetime(?/1000,'unixepoch','localtime'),?,?,?,0,?)", new Object[] {freeId("qihua_call"), t.peer, t.number, t.name, s, t.start,
                    t.connected > 0 ? (System.currentTimeMillis() - t.connected) / 1000 : 0, t.out, t.video, t.out == 0 && s != 0 ? 0 : 1});
            service(4, t.peer, (t.name.isEmpty() ? t.peer : t.name) + (t.out == 0 && s != 0 ? " 未接来电" : t.video == 1 ? " 视频通话" : " 语音通话"), t.out == 0 && s != 0 ? 0 : 1, lastId());
        } finally { LOCK.unlock(); }
    }
    /** The server's service message of that type (4 calls, 5 conferences): the messages tab shows the latest as its tile, read through msgid (the call's or conference's ID). */
    private static void service(int type, String from, String content, int seen, int msgid) {
        db.execSQL("INSERT INTO qihua_message(totype,touser,fromuser,account,content,seeflag,crtime,isservice,servicetype,msgid) VALUES(0,?,?,?,?,?,datetime('now','localtime'),1,?,?)",
                new Object[] {account, from, from, content, seen, type, msgid});
    }
    private static int lastId() { return num(rows(db, "SELECT last_insert_rowid()").get(0)[0]); }
    /** A new call's, conference's, received reminder's or telephone notice's ID: the next of its table that no service entry already carries as its msgid, since the app deletes an entry by msgid alone. */
    private static int freeId(String table) {
        return num(rows(db, "SELECT max(ifnull((SELECT max(ID) FROM " + table + "),0), ifnull((SELECT max(msgid) FROM qihua_message WHERE isservice=1),0))+1").get(0)[0]);
    }
    /** How long a callee or a conference member rings before picking up, on the app's clock. */
    static final long RING_MS = 2000;
    /** Calls an account or number: a callee in the directory rings and answers after RING_MS; anyone else is not reachable (480). */
    @Implementation public int MakeCall(String called, int dlg, int video, Object window) {
        LOCK.lock();
        Talk t;
        boolean answers;
        try {
            t = talk(called, 1, video);
            talks.put(dlg, t);
            answers = (callee(called) != null || !runningConf(called).isEmpty()) && !t.peer.equals(account);
        } finally { LOCK.unlock(); }
        if (!answers) {
            post(real, 100103, t.peer.equals(account) ? 486 : 480, dlg, "", "", "");
            return 1;
        }
        post(real, 100104, 0, dlg, t.peer, "", t.name);
        later(RING_MS, () -> { // picked up, unless the call ended while it rang
            LOCK.lock();
            try {
                if (talks.get(dlg) != t) return;
                t.connected = System.currentTimeMillis();
            } finally { LOCK.unlock(); }
            post(real, 100105, 0, dlg, t.peer, "", t.name);
        });
        return 1;
    }
    @Implementation public int MakeAnswer(int type, int dlg, int video, Object window) {
        LOCK.lock();
        try {
            Talk t = talks.containsKey(dlg) ? talks.get(dlg) : talk(incoming, 0, video);
            talks.put(dlg, t);
            if (type == 1) t.connected = System.currentTimeMillis();
            if (type == 1 && !runningConf(t.peer).isEmpty()) curConf = t.peer; // a conference's call answered: I am in it
        } finally { LOCK.unlock(); }
        if (type == 0) hangUp(dlg, 3); // answered: the call screen switches by itself, no event follows
        return 1;
    }
    @Implementation public int RejectAnswer(int dlg, int reason) { return MakeAnswer(0, dlg, 0, null); }
    /** The server's call events pass the library first: a call rings (100101); one the other side cancels or ends (100102, 100107) ends here too. */
    @Implementation public void HanderRecvMsg(int id, int status, int dlg, String a1, String a2, String a3) {
        LOCK.lock();
        try { if (id == 100101) talks.put(dlg, talk(a1, 0, "1".equals(a2) ? 1 : 0)); } finally { LOCK.unlock(); }
        if (id == 100102 || id == 100107) hangUp(dlg, 2);
        org.robolectric.util.reflector.Reflector.reflector(Jni.class, real).HanderRecvMsg(id, status, dlg, a1, a2, a3);
    }
    @org.robolectric.util.reflector.ForType(className = "com.ixvivik.qihua.jni.QihuaJni")
    interface Jni { @org.robolectric.util.reflector.Direct void HanderRecvMsg(int id, int status, int dlg, String a1, String a2, String a3); }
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
            db.execSQL("INSERT INTO qihua_call(ID,calluser,callnumber,callname,status,calltime,Outcall,topstn,SeeFlag) VALUES(?,?,?,?,0,datetime('now','localtime'),1,1,1)",
                    new Object[] {freeId("qihua_call"), called == null || called.isEmpty() ? number : called, number, name == null ? "" : name});
            service(4, called == null || called.isEmpty() ? number : called, (name == null || name.isEmpty() ? number : name) + " 电话", 1, lastId());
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
                confState.put(acc, "calling");
                states.add(new String[] {acc, u == null ? "hangup" : "enterconf"});
            }
        } finally { LOCK.unlock(); }
        for (String[] s : states) post(real, 100420, 0, 0, s[0], "calling", "");
        String conf = curConf;
        later(RING_MS, () -> { // each rang a while: those still called enter (or can't be reached)
            List<String[]> now = new ArrayList<>();
            LOCK.lock();
            try {
                for (String[] s : states)
                    if (conf.equals(curConf) && "calling".equals(confState.get(s[0]))) { confState.put(s[0], s[1]); now.add(s); }
            } finally { LOCK.unlock(); }
            for (String[] s : now) post(real, 100420, 0, 0, s[0], s[1], "");
        });
    }
    private static final Map<String, String> confState = new HashMap<>();
    @Implementation public int CreateConf(String theme, String list) {
        LOCK.lock();
        try {
            if (db == null || userId == 0) { post(real, 200301, 1, 0, "", "", ""); return 0; }
            String id = String.valueOf(100000 + random.nextInt(900000));
            curConf = compId + id;
            confState.clear();
            db.execSQL("INSERT INTO qihua_meeting(ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndFlag) VALUES(?,?,?,?,?,datetime('now','localtime'),0)",
                    new Object[] {freeId("qihua_meeting"), account, theme, id, curConf});
            service(5, account, theme, 1, lastId());
        } finally { LOCK.unlock(); }
        post(real, 200301, 0, 0, curConf, "", theme);
        join(members(list));
        return 1;
    }
    @Implementation public String GetCurConfID() { return curConf; }
    @Implementation public void DisplayConf(String confId) {
        if (confId == null || !confId.equals(curConf)) return;
        List<String> s = new ArrayList<>(), calling = new ArrayList<>();
        LOCK.lock();
        try { s.addAll(confState.keySet()); for (String m : s) if ("calling".equals(confState.get(m))) calling.add(m); } finally { LOCK.unlock(); }
        for (String m : calling) post(real, 200310, 0, 0, m, "", ""); // those still being called
        later(500, () -> { // then each member's state as it is by then
            List<String[]> now = new ArrayList<>();
            LOCK.lock();
            try { for (String m : s) if (confState.containsKey(m) && confId.equals(curConf)) now.add(new String[] {m, confState.get(m)}); } finally { LOCK.unlock(); }
            for (String[] m : now) post(real, 100420, 0, 0, m[0], m[1], "");
        });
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
            return db == null ? new ArrayList<Object[]>() : rows(db, "SELECT Creator, ConfTermId, Subject FROM qihua_meeting WHERE (ConfId=? OR ConfTermId=?) AND EndFlag=0", str(number), str(number));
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
    /** Joins a running conference: it calls me (100101 from its number); answering it puts me in it (MakeAnswer). */
    @Implementation public void EnterConf(String confId) {
        List<Object[]> c = runningConf(confId);
        if (c.isEmpty()) return;
        post(real, 100101, 0, dialogId.incrementAndGet(), str(c.get(0)[1]), "0", "");
    }
    /** The server's conference messages: conference, sender, member it is delivered to, text. */
    private static final List<String[]> confMsgs = new ArrayList<>();
    /** A message to the members of the conference I am in: stored for each other member, its id, then 200319 (status 1 when none gets it). */
    @Implementation public int SendConfMsg(String content) {
        int id = confMsgId.incrementAndGet(), sent = 0;
        LOCK.lock();
        try {
            if (curConf != null && db != null)
                for (Object[] m : rows(db, "SELECT u.Account FROM qihua_meetinguser u JOIN qihua_meeting m ON m.ID=u.MeetingID WHERE m.ConfTermId=? AND u.Account<>?", curConf, account)) {
                    confMsgs.add(new String[] {curConf, account, str(m[0]), content});
                    sent++;
                }
        } finally { LOCK.unlock(); }
        post(real, 200319, sent == 0 ? 1 : 0, id, account, content, "");
        return id;
    }
    /** The directory again (departments, users, employees; other local records stay); an ended company is refused: status 14. */
    @Implementation public int GetCompany() {
        int status = 14;
        LOCK.lock();
        try {
            if (db == null || compId == 0) return 0;
            if (rows(server(), "SELECT 1 FROM companies WHERE compid=? AND expires < date('now')", String.valueOf(compId)).isEmpty()) {
                signIn(compId, "qihua_department", "qihua_userinfo", "qihua_employees");
                phoneBook();
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200003, status, 0, "", "", "");
        return 1;
    }
    /** Copies the phone's address book (ContactsContract) into Qihua_LocalCall: id, numbers (comma-separated), name, index letter. */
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
                    new Object[] {e.getKey(), e.getValue()[1], name, spell.matches("[A-Z].*") ? spell.substring(0, 1) : "#"});
        }
    }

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

    @Implementation public int SetDraft(int id) { if (!remindDraft(id)) parts(id).draft = true; return 1; }
    /** The server keeps only the recipients (accounts or UserIDs) its directory holds. */
    @Implementation public int SetRecvUsers(int id, String users) {
        List<String> kept = new ArrayList<>();
        for (String u : (users == null ? "" : users).split(","))
            if (!u.trim().isEmpty() && !rows(server(), "SELECT 1 FROM qihua_userinfo WHERE compid=? AND (Account=? OR UserID=?) AND ifnull(Deleted,0)=0",
                    String.valueOf(compId), u.trim(), u.trim()).isEmpty()) kept.add(u.trim());
        users = String.join(",", kept);
        if (remindRecvUsers(id, users)) return 1;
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
        if (remindRecordFile(id, file, size, seconds)) return 1;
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

    private static String myName() {
        LOCK.lock();
        try {
            List<Object[]> r = rows(db, "SELECT Name FROM qihua_userinfo WHERE UserID=?", String.valueOf(userId));
            return r.isEmpty() ? account : str(r.get(0)[0]);
        } finally { LOCK.unlock(); }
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
        cv.put("Type", "0"); cv.put("Subject", subject); cv.put("Summary", summary); cv.put("content", summary); cv.put("isZan", isZan);
        return written("qihua_noticeinfo", cv, toptime);
    }
    @Implementation public int CreateMsgNotice(String subject, String summary, int isQueRen, int isHuifu, int isZan, String toptime) {
        ContentValues cv = new ContentValues();
        cv.put("Type", "2"); cv.put("Subject", subject); cv.put("Summary", summary); cv.put("content", summary);
        cv.put("isQueRen", isQueRen); cv.put("isHuifu", isHuifu); cv.put("isZan", isZan);
        return written("qihua_noticeinfo", cv, toptime);
    }
    @Implementation public int SetNoticeExtInfo(int id, int subtype, String start, String stop, String answer, String place, int confType, int confManager) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            db.execSQL("UPDATE qihua_noticeinfo SET subtype=?, startTime=?, stopTime=?, answerTime=?, place=?, ConfType=?, ConfManager=? WHERE ID=?",
                    new Object[] {subtype, start, stop, answer, place, confType, confManager, id});
            return num(rows(db, "SELECT changes()").get(0)[0]) > 0 ? 1 : 0;
        } finally { LOCK.unlock(); }
    }
    @Implementation public int CreateMsgNews(String subject, String summary, int isHuifu, int isZan, String toptime, int type) {
        ContentValues cv = new ContentValues();
        cv.put("Type", type); cv.put("Subject", subject); cv.put("Summary", summary); cv.put("content", summary);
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
                boolean meeting = !rows(db, "SELECT 1 FROM qihua_noticeinfo WHERE ID=? AND subtype=1", String.valueOf(id)).isEmpty();
                service(event == 200018 ? 0 : meeting ? 10 : 2, id, "qihua_noticeinfo");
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
            // a notice is revoked by its sender; news also by one with the audit right
            String who = table.equals("qihua_newsinfo") && right(userId, "audit").equals("1") ? "" : " AND Senduser=?";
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
            return num(rows(db, "SELECT changes()").get(0)[0]) > 0 ? 1 : 0;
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
                db.execSQL("UPDATE qihua_approvemsg SET State=?, Reason=? WHERE servtype=1 AND ServID=(SELECT ServID FROM qihua_newsinfo WHERE ID=?)",
                        new Object[] {result == 0 ? 1 : 2, reason == null ? "" : reason, id});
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

    /** Marks item id of kind type read: 1 notice, 2 announcement, 3 survey, 4 news, 5 telephone notice, 6 reminder, 7 app message, 8 meeting notice, 9 minutes, 10 flow or approval message. */
    @Implementation public int SetSeeInfo(int type, int id) {
        String[] t = {null, "qihua_noticeinfo", "qihua_noticeinfo", "qihua_noticeinfo", "qihua_newsinfo", "qihua_telnotice", "qihua_recvremind",
                "qihua_appmessage", "qihua_noticeinfo", "qihua_confsummary", "qihua_flowinfo"};
        if (type < 1 || type >= t.length) return 0;
        LOCK.lock();
        try {
            if (db == null) return 0;
            String one = type <= 3 || type == 8 ? "'1'" : "1"; // the notice table keeps its flags as text
            db.execSQL("UPDATE " + t[type] + " SET SeeFlag=" + one + " WHERE ID=?", new Object[] {id});
            if (type == 10) db.execSQL("UPDATE qihua_approvemsg SET SeeFlag=1 WHERE ID=?", new Object[] {id}); // an approval message is seen by the same kind
            int[] entry = {-1, 2, 0, 1, 3}; // the message list's service entry (servicetype) naming this item
            if (type < entry.length) db.execSQL("UPDATE qihua_message SET seeflag=1 WHERE isservice=1 AND servicetype=? AND msgid=?", new Object[] {entry[type], id});
            return 1;
        } finally { LOCK.unlock(); }
    }

    /**
     * The web page of a notice, news item or minutes: built from its row (subject, sender, time, text, pictures,
     * voice, attachment, change), stored on the file server; returns the name it is served under.
     */
    private static String page(String table, int id, Parts p) throws java.io.IOException {
        boolean notice = table.equals("qihua_noticeinfo");
        Object[] r = rows(db, table.equals("qihua_confsummary") ? "SELECT subject, sendName, curtime, content, '', '', '', localdocfile, joinPlace, joinTime, '' FROM qihua_confsummary WHERE id=?"
                : "SELECT Subject, sendname, CreateTime, Summary, content, " + (notice ? "LocalPictureFile, LocalRecordFile, localDocFile, place, startTime, stopTime"
                : "PictureFile, '', '', '', '', ''") + " FROM " + table + " WHERE ID=?", String.valueOf(id)).get(0);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(r[0])).append("</title></head><body><h2>")
                .append(esc(r[0])).append("</h2><p>").append(esc(r[1])).append(" ").append(esc(r[2])).append("</p>");
        if (!str(r[8]).isEmpty()) h.append("<p>").append(esc(r[9])).append(str(r[10]).isEmpty() ? "" : " - " + esc(r[10])).append(" @ ").append(esc(r[8])).append("</p>");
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
    /** A notice or news item whose URL the file server doesn't hold gets its page made from its row, for each copy that asks (the row keeps its URL). */
    private static String pageOf(String url) {
        if (url == null || url.isEmpty() || url.contains(":") || FileServer.file(url) != null) return url;
        LOCK.lock();
        try {
            if (db == null) return url;
            for (String t : new String[] {"qihua_noticeinfo", "qihua_newsinfo"}) {
                List<Object[]> r = rows(db, "SELECT ID FROM " + t + " WHERE URL=?", url);
                if (!r.isEmpty()) return page(t, ((Number) r.get(0)[0]).intValue(), null);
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
                // the server keys a served notice or news item by its ServID
                String table = type == 7 ? "qihua_newsinfo" : type == 5 || type == 6 ? "qihua_noticeinfo" : null;
                List<Object[]> serv = table == null ? new ArrayList<Object[]>() : rows(db, "SELECT CAST(ServID AS INTEGER) FROM " + table + " WHERE ID=?", String.valueOf(id));
                int key = serv.isEmpty() || num(serv.get(0)[0]) <= 0 ? id : num(serv.get(0)[0]);
                if (!rows(db, "SELECT 1 FROM qihua_collect WHERE type=? AND relationid=?", String.valueOf(type), String.valueOf(key)).isEmpty()) {
                    status = 1;
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type); cv.put("peeruser", user); cv.put("peername", name); cv.put("relationacc", acc);
                    cv.put("relationid", key); cv.put("subject", subject); cv.put("content", content); cv.put("picturefile", picture);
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
                if (num(rows(db, "SELECT changes()").get(0)[0]) > 0) status = 0;
                server().execSQL("DELETE FROM qihua_collect WHERE id=? AND compid=?", new Object[] {id, compId});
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
    // A reminder or telephone notice is stored as its row when it is created; the helpers below take what
    // SetRecvUsers, SetRecordFile and SetDraft hand on for such a row (see remindTake). Sending uploads the
    // voice clip to the file server, works out who it reaches from the recipients in the data, and delivers
    // to me what reaches me (a row of my own, then 100021 / 100020) as the server would.
    private static final Map<Integer, String> composing = new HashMap<>();
    private static final java.util.Timer remindTimer = new java.util.Timer("reminders", true);

    @Implementation public int CreateRemind(String subject, String stopTime, int type, int notifyId, int notifyWho) {
        return remindCreate("qihua_sendremind", "Subject", subject, "StopTime", stopTime, "RemindType", type,
                "NotifyId", notifyId, "NotifyWho", notifyWho);
    }
    @Implementation public int CreateTelNotice(String subject, int interval, int times, int needAnswer, String stopTime) {
        return remindCreate("qihua_telnotice", "Subject", subject, "RepeatInteval", interval, "RepeatTimes", times,
                "NeedAnswer", needAnswer, "StopTime", stopTime, "sendflag", 1);
    }
    private static int remindCreate(String table, Object... kv) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            Object[] all = java.util.Arrays.copyOf(kv, kv.length + 8);
            System.arraycopy(new Object[] {"SendUser", account, "SendName", myName(), "CreateTime", now(), "SeeFlag", 1}, 0, all, kv.length, 8);
            int id = remindInsert(table, all);
            composing.put(id, table);
            return id;
        } finally { LOCK.unlock(); }
    }

    /** One time of a reminder: "0" (now) or yyyy-MM-dd HH:mm:ss; method 1 pop-up, 2 telephone. */
    @Implementation public int SetRemindItem(int id, int index, String time, int method) {
        LOCK.lock();
        try {
            if (db == null || !"qihua_sendremind".equals(composing.get(id))) return 0;
            remindInsert("qihua_reminddetail", "remindid", id, "member", "", "membercount", "0", "endflag", "0",
                    "starttime", time == null || time.isEmpty() || time.equals("0") ? now() : time, "method", method);
            return 1;
        } finally { LOCK.unlock(); }
    }

    /** For SetRecvUsers(id, users): true when id is a reminder or telephone notice being written. */
    private static boolean remindRecvUsers(int id, String users) { return remindTake(id, "RecvUsers", users); }
    /** For SetRecordFile(id, path, size, seconds): the voice clip of a reminder or telephone notice. */
    private static boolean remindRecordFile(int id, String path, int size, int seconds) {
        return remindTake(id, "audiofile", path, "audiosize", size, "audioduration", seconds);
    }
    /** For SetDraft(id): a telephone notice that SendTelNotice then keeps as a draft. */
    private static boolean remindDraft(int id) { return remindTake(id, "draftflag", 1); }
    /** Sets columns (name, value pairs) of the reminder or telephone notice id being written; false when id is not one being written. */
    private static boolean remindTake(int id, Object... kv) {
        LOCK.lock();
        try {
            String table = composing.get(id);
            if (db == null || table == null) return false;
            ContentValues cv = new ContentValues();
            for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
            db.update(table, cv, "ID=?", new String[] {String.valueOf(id)});
            return true;
        } finally { LOCK.unlock(); }
    }

    @Implementation public int SendRemind(int id) {
        int status = 1;
        List<String[]> due = new ArrayList<>();
        LOCK.lock();
        try {
            composing.remove(id);
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT RemindType, NotifyId, NotifyWho, RecvUsers, audiofile FROM qihua_sendremind WHERE ID=?", String.valueOf(id));
            if (!r.isEmpty()) {
                Object[] m = r.get(0);
                int type = ((Number) m[0]).intValue(), who = ((Number) m[2]).intValue();
                // A reminder of a notice or telephone notice goes to its recipients (1), to me (2) or both (3).
                Set<String> to = new java.util.LinkedHashSet<>(remindList(str(m[3])));
                if (type != 1 && (who & 1) != 0) {
                    List<Object[]> src = rows(db, type == 5 ? "SELECT RecvUsers FROM qihua_telnotice WHERE ServID=?"
                            : "SELECT recvusers FROM qihua_noticeinfo WHERE ServID=?", str(m[1]));
                    if (!src.isEmpty()) to.addAll(remindList(str(src.get(0)[0])));
                }
                if (type != 1 && (who & 2) != 0) to.add(account);
                List<Object[]> items = rows(db, "SELECT starttime, method FROM qihua_reminddetail WHERE remindid=? ORDER BY starttime", String.valueOf(id));
                String clip = remindUpload(str(m[4]));
                if (!to.isEmpty() && !items.isEmpty() && clip != null) {
                    db.execSQL("UPDATE qihua_sendremind SET RecvUsers=?, ServID=(SELECT ifnull(max(ServID),0)+1 FROM qihua_sendremind),"
                            + " RemintTime=?, audiofile=?, sendfail=0 WHERE ID=?", new Object[] {String.join(",", to), items.get(0)[0], clip, id});
                    for (Object[] it : items) if (to.contains(account)) due.add(new String[] {str(it[0]), str(it[1])});
                    status = 0;
                } else db.execSQL("UPDATE qihua_sendremind SET sendfail=1 WHERE ID=?", new Object[] {id});
            }
        } finally { LOCK.unlock(); }
        post(real, 200621, status, id, "", "", "");
        final int from = session;
        for (final String[] it : due) {
            java.util.Date at = remindParse(it[0]);
            java.util.TimerTask task = new java.util.TimerTask() {
                public void run() { if (from == session) remindReachMe(id, it[0], Integer.parseInt(it[1])); }
            };
            if (at == null || at.getTime() <= System.currentTimeMillis()) task.run(); else remindTimer.schedule(task, at);
        }
        return 1;
    }
    @Implementation public int RepeatSendRemind(int id) {
        LOCK.lock();
        try { composing.put(id, "qihua_sendremind"); } finally { LOCK.unlock(); }
        return SendRemind(id);
    }

    /** A time of reminder id has come and I am among its recipients: it reaches me as a received reminder. */
    private void remindReachMe(int id, String time, int method) {
        int mine;
        LOCK.lock();
        try {
            if (db == null) return;
            List<Object[]> r = rows(db, "SELECT NotifyId, SendName, Subject, RecvUsers, SendUser, StopTime, RemindType, audiofile, audiosize, audioduration"
                    + " FROM qihua_sendremind WHERE ID=?", String.valueOf(id));
            if (r.isEmpty()) return;
            Object[] m = r.get(0);
            mine = remindInsert("qihua_recvremind", "ID", freeId("qihua_recvremind"), "NotifyId", m[0], "SendName", m[1], "Subject", m[2], "SeeFlag", 0, "CreateTime", now(),
                    "RecvUsers", m[3], "SendUser", m[4], "RemintTime", time, "StopTime", m[5], "NotifyMethod", method, "RemindType", m[6],
                    "audiofile", m[7], "audiosize", m[8], "audioduration", m[9]);
            remindEntry(8, mine, str(m[2]));
        } finally { LOCK.unlock(); }
        post(real, 200620, 0, 0, "", "", "");
        post(real, 100021, 0, mine, "", "", encode("id", String.valueOf(mine)));
    }

    /** The log of the reminders whose ids are listed: each time that has come reached all their recipients. */
    @Implementation public int GetRemindDetail(int unused, String ids) {
        LOCK.lock();
        try {
            if (db == null) return 0;
            for (String id : remindList(ids)) {
                List<Object[]> r = rows(db, "SELECT RecvUsers FROM qihua_sendremind WHERE ID=? AND ServID<>0", id);
                if (r.isEmpty()) continue;
                List<String> to = new ArrayList<>(); // reached: those with a mobile number, as a telephone notice's call
                for (String a : remindList(str(r.get(0)[0])))
                    if (!rows(db, "SELECT 1 FROM qihua_userinfo WHERE Account=? AND ifnull(Mobile,'')<>''", a).isEmpty()) to.add(a);
                db.execSQL("UPDATE qihua_reminddetail SET endflag='1', member=?, membercount=? WHERE remindid=? AND starttime<=?",
                        new Object[] {String.join(",", to), String.valueOf(to.size()), id, now()});
            }
        } finally { LOCK.unlock(); }
        post(real, 200622, 0, 0, "", "", "");
        return 1;
    }

    /** Sends telephone notice id (a draft stays a draft); its answer 200601 carries the id. */
    @Implementation public int SendTelNotice(int id) {
        int status = 1, mine = 0;
        LOCK.lock();
        try {
            composing.remove(id);
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT draftflag, RecvUsers, audiofile FROM qihua_telnotice WHERE ID=?", String.valueOf(id));
            if (!r.isEmpty() && ((Number) r.get(0)[0]).intValue() == 1) status = 0;
            else if (!r.isEmpty()) {
                List<String> to = remindList(str(r.get(0)[1]));
                String clip = remindUpload(str(r.get(0)[2]));
                if (to.isEmpty() || clip == null || clip.isEmpty()) db.execSQL("UPDATE qihua_telnotice SET sendfail=1 WHERE ID=?", new Object[] {id});
                else {
                    // The server calls each recipient's mobile: one without a mobile number is not reached.
                    List<String> off = new ArrayList<>();
                    for (String a : to) if (rows(db, "SELECT 1 FROM qihua_userinfo WHERE Account=? AND ifnull(Mobile,'')<>''", a).isEmpty()) off.add(a);
                    db.execSQL("UPDATE qihua_telnotice SET ServID=(SELECT ifnull(max(ServID),0)+1 FROM qihua_telnotice), audiofile=?, sendfail=0,"
                            + " NotReceive=?, Received='', Joined='', NotJoin='', NotDecide='' WHERE ID=?", new Object[] {clip, String.join(",", off), id});
                    if (to.contains(account)) {
                        db.execSQL("INSERT INTO qihua_telnotice (ID, ServID, Subject, SendUser, SendName, RecvUsers, CreateTime, StopTime, NeedAnswer, RepeatTimes,"
                                + " RepeatInteval, SeeFlag, sendflag, recvflag, audiofile, audioduration, audiosize, NotReceive) SELECT ?, ServID, Subject, SendUser,"
                                + " SendName, RecvUsers, CreateTime, StopTime, NeedAnswer, RepeatTimes, RepeatInteval, 0, 0, 1, audiofile, audioduration, audiosize,"
                                + " NotReceive FROM qihua_telnotice WHERE ID=?", new Object[] {freeId("qihua_telnotice"), id});
                        mine = lastId();
                        remindEntry(7, mine, str(rows(db, "SELECT Subject FROM qihua_telnotice WHERE ID=?", String.valueOf(id)).get(0)[0]));
                    }
                    status = 0;
                }
            }
        } finally { LOCK.unlock(); }
        post(real, 200601, status, id, "", "", "");
        if (mine != 0) {
            post(real, 200600, 0, 0, "", "", "");
            post(real, 100020, 0, mine, "", "", encode("id", String.valueOf(mine)));
        }
        return 1;
    }
    /** Sends a draft or a failed telephone notice again as a new one; returns its id, which 200601 carries. */
    @Implementation public int RepeatSendTelNotify(int id) {
        int copy;
        LOCK.lock();
        try {
            if (db == null) return 0;
            db.execSQL("INSERT INTO qihua_telnotice (Subject, SendUser, SendName, RecvUsers, CreateTime, StopTime, NeedAnswer, RepeatTimes, RepeatInteval,"
                    + " SeeFlag, sendflag, audiofile, audioduration, audiosize) SELECT Subject, SendUser, SendName, RecvUsers, ?, StopTime, NeedAnswer,"
                    + " RepeatTimes, RepeatInteval, 1, 1, audiofile, audioduration, audiosize FROM qihua_telnotice WHERE ID=?", new Object[] {now(), id});
            copy = lastId();
        } finally { LOCK.unlock(); }
        SendTelNotice(copy);
        return copy;
    }

    /** Works out the answers of telephone notice id from its recipients and the answers in the data. */
    @Implementation public int FetchTelNotifyResult(int id) {
        int status = 1;
        LOCK.lock();
        try {
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT ServID FROM qihua_telnotice WHERE ID=?", String.valueOf(id));
            if (!r.isEmpty()) {
                telSettle(str(r.get(0)[0]), null, 0);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200602, status, id, "", "", "");
        return 1;
    }
    /** My answer to telephone notice id: 1 join, 2 decline, 3 undecided. */
    @Implementation public int UpResultTelNotify(int id, int choice) {
        int status = 1;
        LOCK.lock();
        try {
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT ServID FROM qihua_telnotice WHERE ID=? AND recvflag=1", String.valueOf(id));
            if (!r.isEmpty() && choice >= 1 && choice <= 3) {
                db.execSQL("UPDATE qihua_telnotice SET mychoide=? WHERE ID=?", new Object[] {choice, id});
                telSettle(str(r.get(0)[0]), account, choice);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200605, status, id, String.valueOf(choice), "", "");
        return 1;
    }
    /** The unreached or unanswered recipients are called again: each with a mobile number is reached. */
    @Implementation public int ReCallTelNotify(String accounts, int id) {
        int status = 1;
        LOCK.lock();
        try {
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, "SELECT ServID, NotReceive FROM qihua_telnotice WHERE ID=? AND ServID<>0 AND (SendUser=? OR ?=1)",
                    String.valueOf(id), account, String.valueOf(GetApproveAuth()));
            if (!r.isEmpty()) {
                List<String> off = remindList(str(r.get(0)[1]));
                for (String a : remindList(accounts))
                    if (!rows(db, "SELECT 1 FROM qihua_userinfo WHERE Account=? AND ifnull(Mobile,'')<>''", a).isEmpty()) off.remove(a);
                db.execSQL("UPDATE qihua_telnotice SET NotReceive=? WHERE ServID=?", new Object[] {String.join(",", off), r.get(0)[0]});
                telSettle(str(r.get(0)[0]), null, 0);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200604, status, id, "", "", "");
        return 1;
    }
    /** The sender ends telephone notice id: no more answers are taken. */
    @Implementation public int RevokeTelNotify(int id) {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null) db.execSQL("UPDATE qihua_telnotice SET EndFlag=1 WHERE ServID=(SELECT ServID FROM qihua_telnotice WHERE ID=? AND ServID<>0)", new Object[] {id});
            if (db != null && num(rows(db, "SELECT changes()").get(0)[0]) > 0) status = 0;
        } finally { LOCK.unlock(); }
        post(real, 200603, status, id, "", "", "");
        return 1;
    }
    /** A reply (result 0) or the reason for declining (1) on telephone notice id; 200606 carries the text. */
    @Implementation public int SendTelNotifyReply(int id, int result, String content) {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && !rows(db, "SELECT 1 FROM qihua_telnotice WHERE ID=?", String.valueOf(id)).isEmpty()) {
                remindInsert("qihua_telnoticereply", "account", account, "CreateTime", now(), "MsgID", id, "MsgType", result, "SendContent", content);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200606, status, id, content, "", "");
        return 1;
    }

    /**
     * Sorts the recipients of the telephone notice with ServID serv into not reached, reached without an
     * answer, joining, declining and undecided, on every copy of it; who answers choice moves to that list.
     */
    private static void telSettle(String serv, String who, int choice) {
        String[] cols = {"Joined", "NotJoin", "NotDecide"};
        List<Object[]> all = rows(db, "SELECT RecvUsers, NotReceive, Joined, NotJoin, NotDecide, mychoide, recvflag FROM qihua_telnotice WHERE ServID=? AND ServID<>0", serv);
        if (all.isEmpty()) return;
        List<String> to = new ArrayList<>(), off = new ArrayList<>();
        List<List<String>> answers = new ArrayList<>();
        for (int k = 0; k < 3; k++) answers.add(new ArrayList<String>());
        for (Object[] row : all) {
            for (String a : remindList(str(row[0]))) if (!to.contains(a)) to.add(a);
            for (String a : remindList(str(row[1]))) if (!off.contains(a)) off.add(a);
            for (int k = 0; k < 3; k++) for (String a : remindList(str(row[2 + k]))) if (!answers.get(k).contains(a)) answers.get(k).add(a);
            int mine = ((Number) row[5]).intValue();
            if (((Number) row[6]).intValue() == 1 && mine >= 1 && mine <= 3 && who == null) { who = account; choice = mine; }
        }
        if (who != null) {
            for (List<String> l : answers) l.remove(who);
            answers.get(choice - 1).add(who);
            off.remove(who);
        }
        List<String> reached = new ArrayList<>();
        for (String a : to) if (!off.contains(a) && !answers.get(0).contains(a) && !answers.get(1).contains(a) && !answers.get(2).contains(a)) reached.add(a);
        off.retainAll(to);
        db.execSQL("UPDATE qihua_telnotice SET NotReceive=?, Received=?, Joined=?, NotJoin=?, NotDecide=? WHERE ServID=?", new Object[] {String.join(",", off),
                String.join(",", reached), String.join(",", answers.get(0)), String.join(",", answers.get(1)), String.join(",", answers.get(2)), serv});
    }

    /** The message list's entry of the service (7 telephone notices, 8 reminders) names what reached me last. */
    private static void remindEntry(int service, int id, String subject) {
        String t = now();
        remindInsert("qihua_message", "touser", account, "account", account, "content", subject, "sendtime", t, "crtime", t, "seeflag", 0,
                "msgid", id, "isservice", 1, "servicetype", service);
    }
    /** Uploads a voice clip to the file server: its name there ("" for none or a missing file; null: the upload failed). */
    private static String remindUpload(String path) {
        if (!new File(path).isFile()) return FileServer.file(path) != null ? path : "";
        try { return FileServer.store(new File(path)); } catch (java.io.IOException e) { return null; }
    }
    private static List<String> remindList(String csv) {
        List<String> l = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) if (!s.trim().isEmpty() && !l.contains(s.trim())) l.add(s.trim());
        return l;
    }
    private static java.util.Date remindParse(String t) {
        try { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(t); } catch (Exception e) { return null; }
    }
    private static int remindInsert(String table, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1].toString());
        return (int) db.insertOrThrow(table, null, cv);
    }


    // ---- applications, meetings and the QR login ----
    // Flows (car type 1, seal type 2) live in qihua_flowinfo; handlestate 0 in approval, 1 approved and with the
    // executor, 2 disagreed, 3 rejected, 4 done, 5 could not be done, 6 cancelled by the applicant, 7 car out.
    // An approver's answer from another device comes as the device's sql + event.
    private static final String[] FLOW_STR = {null, "localDocFile", "driverMan", "startTime", "endTime", null, "fromPlace", "toPlace", "passPlace"};
    private static final String[] FLOW_INT = {null, null, null, null, null, "useCarType", null, null, null, "personCount", "sealType", "sealCount"};

    /** Runs one statement on the local database under LOCK; false when none is open or it fails. */
    private static boolean officeExec(String sql, Object... args) {
        LOCK.lock();
        try {
            if (db == null) return false;
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "SQL failed: " + sql, e);
            return false;
        } finally { LOCK.unlock(); }
    }
    private static Object[] officeOne(String sql, String... args) {
        LOCK.lock();
        try {
            List<Object[]> r = db == null ? new ArrayList<Object[]>() : rows(db, sql, args);
            return r.isEmpty() ? null : r.get(0);
        } finally { LOCK.unlock(); }
    }
    /** Uploads a local file to the file server; the encoded url/name/size the client decodes, or "" for none. */
    private static String officeUpload(String path) {
        File f = new File(path == null ? "" : path);
        if (!f.isFile()) return "";
        try {
            return encode("url", FileServer.store(f), "name", f.getName(), "size", String.valueOf(f.length()));
        } catch (Exception e) {
            Log.w(TAG, "upload " + path, e);
            return "";
        }
    }
    private static String officeNext(String table, String col) { return str(officeOne("SELECT ifnull(max(" + col + "),0)+1 FROM " + table)[0]); }

    @Implementation public int CreateFlow(int type, String reason, String approvers, String exeuser, int isFast, int draft) {
        String t = now();
        if (!officeExec("INSERT INTO qihua_flowinfo(flowtype, reason, approvalUsers, exeuser, isFast, draftFlag, sendFlag, seeFlag, sendUser, sendname, crtime, updatetime)"
                + " VALUES(?,?,?,?,?,?,1,1,?,?,?,?)", type, reason, approvers, exeuser, isFast, draft, userId, myName(), t, t)) return 0;
        return num(officeOne("SELECT max(ID) FROM qihua_flowinfo")[0]);
    }
    @Implementation public int SetFlowParam(int id, int key, String value) {
        return key > 0 && key < FLOW_STR.length && FLOW_STR[key] != null && officeExec("UPDATE qihua_flowinfo SET " + FLOW_STR[key] + "=? WHERE ID=?", value, id) ? 1 : 0;
    }
    @Implementation public int SetFlowIntParam(int id, int key, int value) {
        return key > 0 && key < FLOW_INT.length && FLOW_INT[key] != null && officeExec("UPDATE qihua_flowinfo SET " + FLOW_INT[key] + "=? WHERE ID=?", value, id) ? 1 : 0;
    }
    /**
     * A draft stays on the device; a sent flow gets its server id, its attachment uploaded, its approvers' rows and a
     * pending handling row (state 0) for each who carries it out: the executors the form named, then the type's deputy.
     */
    @Implementation public int SendFlow(int id) {
        Object[] f = officeOne("SELECT draftFlag, approvalUsers, exeuser, localDocFile, flowtype FROM qihua_flowinfo WHERE ID=?", String.valueOf(id));
        int status = 1;
        if (f != null && num(f[0]) == 1) status = 0;
        else if (f != null && !str(f[1]).isEmpty()) {
            String[] ids = str(f[1]).split(",");
            List<String> exe = remindList(str(f[2]));
            String deputy = String.valueOf(GetFlowManager(num(f[4]), 1));
            if (!deputy.equals("0") && !exe.contains(deputy)) exe.add(deputy);
            officeExec("UPDATE qihua_flowinfo SET servID=?, docfile=?, handlestate=0, sendStatus=0, approvflag=?, handleflag=?, crtime=? WHERE ID=?",
                    officeNext("qihua_flowinfo", "servID"), officeUpload(str(f[3])), officeHas(str(f[1]), userId) ? 1 : 0, exe.contains(String.valueOf(userId)) ? 1 : 0, now(), id);
            for (int i = 0; i < ids.length; i++)
                officeExec("INSERT INTO qihua_flowapproval(flowID, userid, sortorder, state) VALUES(?,?,?,0)", id, ids[i].trim(), i);
            for (String u : exe) officeExec("INSERT INTO qihua_flowhandle(flowID, userid, state, crtime) VALUES(?,?,0,?)", id, u, now());
            officeToApprover(id);
            status = 0;
        }
        post(real, 200701, status, id, String.valueOf(id), "", "");
        return 1;
    }
    private static boolean officeHas(String csv, int user) { return ("," + csv.replace(" ", "") + ",").contains("," + user + ","); }
    /** The approver whose turn it is (the first who has not answered), or 0. */
    private static int officeTurn(int flowId) {
        Object[] a = officeOne("SELECT userid FROM qihua_flowapproval WHERE flowID=? AND state=0 ORDER BY sortorder LIMIT 1", String.valueOf(flowId));
        return a == null ? 0 : num(a[0]);
    }
    /** When the turn is mine, the server's approval message reaches me (the approvals centre). */
    private static void officeToApprover(int flowId) {
        if (officeTurn(flowId) != userId) return;
        Object[] f = officeOne("SELECT servID, sendUser, sendname, flowtype FROM qihua_flowinfo WHERE ID=?", String.valueOf(flowId));
        officeExec("INSERT INTO qihua_approvemsg(servtype, fromuser, fromname, msgdesc, msgtime, LocalID, ServID, State, ExtData, localtime) VALUES(3,?,?,?,?,?,?,0,'',?)",
                f[1], f[2], num(f[3]) == 1 ? "车辆申请" : "用章申请", now(), flowId, f[0], now());
    }
    /** result 1 agree (the next approver's turn, after the last the executor's), 2 disagree, 3 reject. */
    @Implementation public int ApproveFlow(int id, int result, String remark) {
        Object[] f = officeOne("SELECT handlestate, revoke, servID FROM qihua_flowinfo WHERE ID=?", String.valueOf(id));
        int status = 1;
        if (f != null && num(f[0]) == 0 && num(f[1]) == 0 && result >= 1 && result <= 3 && officeTurn(id) == userId) {
            officeExec("UPDATE qihua_flowapproval SET state=?, content=?, crtime=? WHERE flowID=? AND userid=?", result, remark, now(), id, userId);
            int hs = result == 1 ? (officeTurn(id) == 0 ? 1 : 0) : result;
            officeExec("UPDATE qihua_flowinfo SET handlestate=?, sendStatus=?, updatetime=? WHERE ID=?", hs, result == 1 ? (hs == 1 ? 1 : 0) : 2, now(), id);
            officeExec("UPDATE qihua_approvemsg SET State=?, Reason=? WHERE servtype=3 AND ServID=?", result, remark, f[2]);
            if (hs == 0) officeToApprover(id);
            status = 0;
        }
        post(real, 200703, status, id, "", "", "");
        return 1;
    }
    @Implementation public int RevokeFlow(int id) {
        boolean ok = officeExec("UPDATE qihua_flowinfo SET revoke=1, revokeTime=?, revokeName=?, updatetime=? WHERE ID=? AND handlestate=0 AND revoke=0 AND sendUser=?",
                now(), myName(), now(), id, userId) && officeOne("SELECT 1 FROM qihua_flowinfo WHERE ID=? AND revoke=1", String.valueOf(id)) != null && officeSettled(id);
        post(real, 200702, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** The applicant cancels an approved car or seal use (handlestate 1, or 7 while the car is out). */
    @Implementation public int FlowCancel(int id, String remark) {
        boolean ok = officeOne("SELECT 1 FROM qihua_flowinfo WHERE ID=? AND handlestate IN (1,7) AND sendUser=?", String.valueOf(id), String.valueOf(userId)) != null
                && officeExec("UPDATE qihua_flowinfo SET handlestate=6, canceldesc=?, updatetime=? WHERE ID=?", remark, now(), id) && officeSettled(id);
        post(real, 200709, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** The executor ends the flow: result 1 handled (4), 0 could not be handled (5). */
    @Implementation public int FlowFinish(int id, int result, String remark) {
        boolean ok = officeHandled(id, "1", 1, remark) && officeExec("UPDATE qihua_flowinfo SET handlestate=?, handleFinish=1, handletext=?, updatetime=? WHERE ID=?",
                result == 1 ? 4 : 5, remark, now(), id);
        post(real, 200708, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** Dispatch: the driver (user id) and the plate go out now (handlestate 7). */
    @Implementation public int FlowOutCar(int id, int driver, String plate, String remark) {
        boolean ok = officeHandled(id, "1", 2, encode("driver", String.valueOf(driver), "car", plate, "time", now(), "desc", remark == null ? "" : remark))
                && officeExec("UPDATE qihua_flowinfo SET handlestate=7, updatetime=? WHERE ID=?", now(), id);
        post(real, 200706, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** The car's return: mileage, cost and return time close the flow (handlestate 4). */
    @Implementation public int FlowCloseCar(int id, String km, String cost, String time) {
        boolean ok = officeHandled(id, "7", 1, encode("km", km, "cost", cost == null ? "" : cost, "closetime", time))
                && officeExec("UPDATE qihua_flowinfo SET handlestate=4, handleFinish=1, updatetime=? WHERE ID=?", now(), id);
        post(real, 200707, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /**
     * What I did (state 2 for a dispatch, else 1, and its content), when the flow is in the state given and I carry it
     * out (a row of mine stands for it): my pending row (state 0) takes my first act, each later act gets a row of its
     * own, so a car's return leaves its dispatch. A dispatch keeps its row's place (its time is in its content); an end
     * takes its time, which the list reads, and settles the flow.
     */
    private static boolean officeHandled(int id, String state, int handle, String content) {
        String me = String.valueOf(userId);
        if (officeOne("SELECT 1 FROM qihua_flowinfo f, qihua_flowhandle h WHERE f.ID=? AND f.handlestate=? AND f.revoke=0 AND h.flowID=f.ID AND h.userid=?",
                String.valueOf(id), state, me) == null) return false;
        return officeExec("INSERT INTO qihua_flowhandle(flowID, userid, state, crtime) SELECT ?,?,0,? WHERE NOT EXISTS"
                + " (SELECT 1 FROM qihua_flowhandle WHERE flowID=? AND userid=? AND state=0)", id, me, now(), id, me)
                && officeExec("UPDATE qihua_flowhandle SET state=?, content=?, crtime=CASE WHEN ?=1 THEN ? ELSE crtime END WHERE flowID=? AND userid=? AND state=0",
                handle, content, handle, now(), id, me) && (handle != 1 || officeSettled(id));
    }
    /** A flow ended, cancelled or revoked waits on no one: its pending handling rows go. */
    private static boolean officeSettled(int id) { return officeExec("DELETE FROM qihua_flowhandle WHERE flowID=? AND state=0", id); }
    @Implementation public int SendFlowText(int id, String text) {
        boolean ok = officeOne("SELECT 1 FROM qihua_flowinfo WHERE ID=?", String.valueOf(id)) != null
                && officeExec("INSERT INTO qihua_flowtext(msgID, userID, content, crtime) VALUES(?,?,?,?)", id, userId, text, now());
        post(real, 200710, ok ? 0 : 1, id, text, "", "");
        return 1;
    }
    @Implementation public int RemoveFlowText(int id) {
        boolean ok = officeOne("SELECT 1 FROM qihua_flowtext WHERE id=? AND userID=?", String.valueOf(id), String.valueOf(userId)) != null
                && officeExec("DELETE FROM qihua_flowtext WHERE id=?", id);
        post(real, 200711, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** The executor (flag 0) or deputy (flag 1) of a flow type, from the company's qihua_flowmanager rows; 0 for none. */
    @Implementation public int GetFlowManager(int type, int flag) {
        Object[] r = officeOne("SELECT userId FROM qihua_flowmanager WHERE flowType=? AND flag=?", String.valueOf(type), String.valueOf(flag));
        return r == null ? 0 : num(r[0]);
    }
    @Implementation public int IsFlowManager(int type) {
        return officeOne("SELECT 1 FROM qihua_flowmanager WHERE flowType=? AND userId=?", String.valueOf(type), String.valueOf(userId)) != null ? 1 : 0;
    }
    /** Runs sql locally and on the server; returns the local rows it changed, which the next upload reports. */
    private static int officeOnServer(String sql, Object... args) {
        String s = sql.startsWith("DELETE") ? sql + " AND compid=" + compId : sql.replaceFirst("\\(", "(compid, ").replace("VALUES(", "VALUES(" + compId + ", ");
        int changed = 0;
        LOCK.lock();
        try {
            if (!officeExec(sql, args)) return 0;
            changed = num(rows(db, "SELECT changes()").get(0)[0]);
            unsent += changed;
            server().execSQL(s, args);
        } catch (Exception e) {
            Log.w(TAG, "server " + s, e);
        } finally { LOCK.unlock(); }
        return changed;
    }
    private static int unsent;
    @Implementation public int AddCar(String number, int type, int state, String brand, String model, int km, String desc) {
        if (number == null || number.trim().isEmpty()) return 0;
        officeOnServer("DELETE FROM qihua_carinfo WHERE carNumber=?", number);
        return officeOnServer("INSERT INTO qihua_carinfo(carNumber, carType, carState, carBrand, carModel, kmValue, cardesc, crtime) VALUES(?,?,?,?,?,?,?,?)",
                number, type, state, brand, model, km, desc, now()) > 0 ? 1 : 0;
    }
    @Implementation public int RemoveCar(String number) { return officeOnServer("DELETE FROM qihua_carinfo WHERE carNumber=?", number) > 0 ? 1 : 0; }
    @Implementation public int AddCarLimit(int weekday, String info) {
        officeOnServer("DELETE FROM qihua_limitinfo WHERE weekday=?", weekday);
        officeOnServer("INSERT INTO qihua_limitinfo(weekday, content, crtime) VALUES(?,?,?)", weekday, info, now());
        return 1;
    }
    @Implementation public int RemoveCarLimit(int weekday) { officeOnServer("DELETE FROM qihua_limitinfo WHERE weekday=?", weekday); return 1; }
    /** A driver from the directory who is not one yet is added (1); anyone else changes nothing (0). */
    @Implementation public int AddDriver(int user) {
        LOCK.lock();
        try {
            if (db == null || rows(db, "SELECT 1 FROM qihua_userinfo WHERE UserID=?", String.valueOf(user)).isEmpty()
                    || !rows(db, "SELECT 1 FROM qihua_flowdriver WHERE userid=?", String.valueOf(user)).isEmpty()) return 0;
        } finally { LOCK.unlock(); }
        return officeOnServer("INSERT INTO qihua_flowdriver(userid, crtime) VALUES(?,?)", user, now()) > 0 ? 1 : 0;
    }
    @Implementation public int RemoveDriver(int user) { return officeOnServer("DELETE FROM qihua_flowdriver WHERE userid=?", user) > 0 ? 1 : 0; }
    /** Status 0: the changes since the last upload reached the server; 1: nothing had changed. */
    @Implementation public int UploadUserFlowInfoToServer() {
        int status;
        LOCK.lock();
        try { status = userId != 0 && unsent > 0 ? 0 : 1; unsent = 0; } finally { LOCK.unlock(); }
        post(real, 200704, status, 0, "", "", "");
        return 1;
    }

    // Meeting minutes (qihua_confsummary), attendees and leave. The arguments come as the callers pass them:
    // (noticeid, subject, content, joinTime, joinPlace, JoinUser, "", type, ServID of the minutes edited).
    @Implementation public int CreateConfNoticeSummary(int noticeId, String subject, String content, String time, String place,
            String joinUser, String unused, int type, int servId) {
        if (!officeExec("INSERT INTO qihua_confsummary(ServID, noticeid, subject, content, joinTime, joinPlace, JoinUser, SendFlag, SeeFlag, senduser, sendName, curtime)"
                + " VALUES(?,?,?,?,?,?,?,1,1,?,?,?)", servId, noticeId, subject, content, time, place, joinUser, account, myName(), now())) return 0;
        return num(officeOne("SELECT max(id) FROM qihua_confsummary")[0]);
    }
    /** A draft (draftflag set) stays as SendStatus 2; else the attachment is uploaded and the minutes go out (SendStatus 0) with their page made from the row. */
    @Implementation public int SendConfNoticeSummary(int id) {
        Parts p;
        synchronized (parts) { p = parts.remove(id); }
        if (p != null) officeExec("UPDATE qihua_confsummary SET recvusers=?, localdocfile=ifnull(?,localdocfile), draftflag=? WHERE id=?",
                p.users, p.doc, p.draft ? 1 : 0, id);
        Object[] m = officeOne("SELECT draftflag, localdocfile, ServID, recvusers FROM qihua_confsummary WHERE id=?", String.valueOf(id));
        int status = 1;
        if (m != null && num(m[0]) == 1) status = officeExec("UPDATE qihua_confsummary SET SendStatus=2 WHERE id=?", id) ? 0 : 1;
        else if (m != null && officeExec("UPDATE qihua_confsummary SET SendStatus=0, draftflag=0, docfile=?, ServID=?, curtime=? WHERE id=?",
                officeUpload(str(m[1])), num(m[2]) != 0 ? m[2] : officeNext("qihua_confsummary", "ServID"), now(), id)) status = minutesPage(id);
        post(real, 200033, status, id, String.valueOf(id), "", "");
        return m == null ? 0 : 1;
    }
    @Implementation public int RepeatSendConfNoticeSummary(int id) {
        officeExec("UPDATE qihua_confsummary SET draftflag=0 WHERE id=? AND SendStatus=1", id);
        return SendConfNoticeSummary(id);
    }
    /** Sent minutes get their page (0); a page that can't be made leaves them a failed send (SendStatus 1). */
    private static int minutesPage(int id) {
        LOCK.lock();
        try {
            db.execSQL("UPDATE qihua_confsummary SET URL=? WHERE id=?", new Object[] {page("qihua_confsummary", id, null), id});
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "minutes page " + id, e);
            officeExec("UPDATE qihua_confsummary SET SendStatus=1 WHERE id=?", id);
            return 1;
        } finally { LOCK.unlock(); }
    }
    /** Adds users (comma-separated ids) to a meeting notice's recipients, leaving out those already there. */
    private int officeAddToNotice(int method, int id, String users) {
        Object[] n = officeOne("SELECT recvusers FROM qihua_noticeinfo WHERE ID=?", String.valueOf(id));
        String all = n == null ? "" : str(n[0]);
        for (String u : (users == null ? "" : users).split(","))
            if (!u.trim().isEmpty() && !("," + all + ",").contains("," + u.trim() + ",")) all += (all.isEmpty() ? "" : ",") + u.trim();
        boolean ok = n != null && users != null && !users.trim().isEmpty() && officeExec("UPDATE qihua_noticeinfo SET recvusers=? WHERE ID=?", all, id);
        post(real, method, ok ? 0 : 1, id, "", "", "");
        return ok ? 1 : 0;
    }
    @Implementation public int AppendConfNoticeUser(int id, String users) { return officeAddToNotice(200034, id, users); }
    @Implementation public int JoinConfNoticeUser(int id, String users) { return officeAddToNotice(200035, id, users); }
    /** Answers a leave request (an approval message of servtype 2): result 0 granted (State 1), 1 refused (State 2); kept in ExtData as result=. */
    @Implementation public int ApproveConfLeave(int id, int result, String remark) {
        int state = result == 0 ? 1 : 2;
        boolean ok = officeExec("UPDATE qihua_approvemsg SET State=?, Reason=?, ExtData=ifnull(ExtData,'') || ? WHERE ID=? AND servtype=2 AND State=0",
                state, remark, "&result=" + result, id) && officeOne("SELECT 1 FROM qihua_approvemsg WHERE ID=? AND State=?", String.valueOf(id), String.valueOf(state)) != null;
        post(real, 200042, ok ? 0 : 1, id, "", "", "");
        return 1;
    }
    /** The user ids granted leave from the meeting notice of local id, comma-separated. */
    @Implementation public String GetConfNoticeLeave(int id) {
        Object[] n = officeOne("SELECT ServID FROM qihua_noticeinfo WHERE ID=?", String.valueOf(id));
        StringBuilder sb = new StringBuilder();
        LOCK.lock();
        try {
            if (n != null && db != null)
                for (Object[] r : rows(db, "SELECT fromuser, ExtData FROM qihua_approvemsg WHERE servtype=2 AND State=1"))
                    if (DecodeArgument(str(r[1]), "noticeid").equals(str(n[0])) && DecodeArgument(str(r[1]), "result").equals("0"))
                        sb.append(sb.length() > 0 ? "," : "").append(num(r[0]));
        } finally { LOCK.unlock(); }
        return sb.toString();
    }
    /** The member showcase: the company's rows from the server, then 200041. */
    @Implementation public int GetUserShow() {
        int status = 1;
        LOCK.lock();
        try {
            if (db != null && compId != 0) {
                List<Object[]> r = rows(server(), "SELECT id, username, pictrue, duty, compname, mobile1, createtime, sortindex, industry, industryname,"
                        + " bigpicurue, jointime, url FROM qihua_usershow WHERE compid=?", String.valueOf(compId));
                db.delete("qihua_usershow", null, null);
                for (Object[] u : r)
                    db.execSQL("INSERT INTO qihua_usershow(id, username, pictrue, duty, compname, mobile1, createtime, sortindex, industry, industryname,"
                            + " bigpicurue, jointime, url) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", u);
                status = 0;
            }
        } catch (Exception e) {
            Log.w(TAG, "GetUserShow", e);
        } finally { LOCK.unlock(); }
        post(real, 200041, status, 0, "", "", "");
        return 1;
    }
    /** A PC's login by QR code: the scanned address of the login page, with its session (any parameter), for a signed-in user. */
    @Implementation public int SetQRUserInfo(String info) {
        String s = info == null ? "" : info;
        int q = s.indexOf("/yxt/qr/setuserinfo.xml?");
        boolean ok = userId != 0 && s.startsWith("http://") && q > 7 && s.substring(q).contains("=");
        post(real, 200045, ok ? 0 : 1, 0, "", "", "");
        return 1;
    }


    // ---- settings, devices and version ----
    private static String version = "", brand = "", phoneModel = "", deviceId = "", settingsPath;
    private static final java.util.Properties settings = new java.util.Properties();

    /** The user's settings (ring, vibration), kept in a file beside the local database as the client library keeps its own. */
    private static int setting(String key, int... set) {
        synchronized (settings) {
            String path = dbPath == null ? null : dbPath + ".settings";
            if (path != null && !path.equals(settingsPath)) {
                settings.clear();
                try (InputStream in = Files.newInputStream(Paths.get(path))) { settings.load(in); } catch (Exception e) { /* none yet */ }
                settingsPath = path;
            }
            if (set.length == 0) return Integer.parseInt(settings.getProperty(key, "0"));
            settings.setProperty(key, String.valueOf(set[0]));
            if (path != null) {
                try (java.io.OutputStream out = Files.newOutputStream(Paths.get(path))) { settings.store(out, null); } catch (Exception e) { Log.w(TAG, "settings", e); }
            }
            return 1;
        }
    }

    /** The newest version in the server data's versions table; an update when it is newer than the client's (SetVersion). */
    @Implementation public int CheckVersion() {
        String a1 = "", a2 = "", a3 = encode("mustupdate", "");
        LOCK.lock();
        try {
            List<Object[]> r = rows(server(), "SELECT version, package, mustupdate, description FROM versions ORDER BY version DESC LIMIT 1");
            if (!r.isEmpty()) {
                a1 = str(r.get(0)[0]);
                a2 = str(r.get(0)[3]);
                int mine = 0;
                try { mine = Integer.parseInt(version); } catch (NumberFormatException e) { /* none set */ }
                if (((Number) r.get(0)[0]).intValue() > mine)
                    a3 = encode("mustupdate", str(r.get(0)[2]), "url1", "http://" + FileServer.address() + str(r.get(0)[1]));
            }
        } finally { LOCK.unlock(); }
        post(real, 100006, 0, 0, a1, a2, a3);
        return 1;
    }

    /** My devices: the server's devices table for this user, this device (SetDeviceID, SetMobileInfo) among them. */
    @Implementation public int GetLoginDevice() {
        LOCK.lock();
        try {
            if (userId == 0 || db == null) return 0;
            String[] me = {String.valueOf(compId), String.valueOf(userId), deviceId};
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            if (rows(server(), "SELECT 1 FROM devices WHERE compid=? AND userid=? AND DeviceID=?", me).isEmpty())
                server().execSQL("INSERT INTO devices(compid, userid, DeviceID, DevType, MBrand, MModel, MClientV, LoginTime, online)"
                        + " VALUES(?, ?, ?, 0, ?, ?, ?, ?, 1)", new Object[] {compId, userId, deviceId, brand, phoneModel, version, now});
            devices();
        } finally { LOCK.unlock(); }
        post(real, 200038, 0, 0, "", "", "");
        return 1;
    }
    @Implementation public int AddBlackDevice(String id) { return black(id, 1, 200036); }
    @Implementation public int RmBlackDevice(String id) { return black(id, 0, 200037); }

    /**
     * Sets a device of mine on or off the list of those refused; the new list follows. A refused device is logged out:
     * the own device is told so (100027), a PC client going offline is reported (100024).
     */
    private int black(String id, int flag, int answer) {
        int status = 1, pcOut = 0;
        LOCK.lock();
        try {
            if (userId != 0 && db != null) {
                String[] dev = {String.valueOf(compId), String.valueOf(userId), id};
                pcOut = flag == 1 ? rows(server(), "SELECT 1 FROM devices WHERE compid=? AND userid=? AND DeviceID=? AND DevType=1 AND online=1", dev).size() : 0;
                server().execSQL("UPDATE devices SET ISBlack=?, online=online*? WHERE compid=? AND userid=? AND DeviceID=?", new Object[] {flag, 1 - flag, compId, userId, id});
                status = rows(server(), "SELECT 1 FROM devices WHERE compid=? AND userid=? AND DeviceID=?", String.valueOf(compId), String.valueOf(userId), id).isEmpty() ? 1 : 0;
                devices();
            }
        } finally { LOCK.unlock(); }
        post(real, answer, status, 0, id, "", "");
        if (status == 0) post(real, 200038, 0, 0, "", "", "");
        if (status == 0 && flag == 1 && id.equals(deviceId)) post(real, 100027, 0, 0, "", "", "");
        if (pcOut > 0) post(real, 100024, 0, 0, "", "", "");
        return 1;
    }

    /** Copies my devices from the server into the local qihua_device table (under LOCK). */
    private static void devices() {
        db.delete("qihua_device", null, null);
        for (Object[] d : rows(server(), "SELECT DeviceID, DevType, PWinInfo, MBrand, MModel, MClientV, PClientV, LoginTime, ISBlack FROM devices"
                + " WHERE compid=? AND userid=?", String.valueOf(compId), String.valueOf(userId)))
            db.execSQL("INSERT INTO qihua_device(DeviceID, DevType, PWinInfo, MBrand, MModel, MClientV, PClientV, LoginTime, ISBlack)"
                    + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", d);
    }

    /** 1 when a device of mine of that type (1: the PC client) is online and not refused. */
    private static int deviceOnline(int type) {
        LOCK.lock();
        try {
            return userId != 0 && !rows(server(), "SELECT 1 FROM devices WHERE compid=? AND userid=? AND DevType=? AND online=1 AND ISBlack=0",
                    String.valueOf(compId), String.valueOf(userId), String.valueOf(type)).isEmpty() ? 1 : 0;
        } finally { LOCK.unlock(); }
    }

    /** Uploads a log file to the file server; the answer names the file sent. */
    @Implementation public int SendLogFile(String file, int type) {
        int status = 1;
        try {
            if (new File(file).isFile()) {
                Log.i(TAG, "log uploaded as " + FileServer.store(new File(file)));
                status = 0;
            }
        } catch (Exception e) { Log.w(TAG, "SendLogFile", e); }
        post(real, 200013, status, 0, file, "", "");
        return 1;
    }
    /** Where the client library writes its own log: beside the app's, named as asked. */
    @Implementation public int SetLogFile(String path, String name) { Log.i(TAG, "client log: " + new File(path, name)); return 1; }
    /** The push token the server would push through while the app sleeps (no push service here). */
    @Implementation public int SetApnsToken(String acc, String token, String belongId) { Log.i(TAG, "push token of " + acc + ": " + token); return 1; }
    /** Mode 1: started by a push, to fetch what waits. */
    @Implementation public int SetStartMode(int mode) { Log.i(TAG, "start mode " + mode); return 1; }

    /** The history of my chats on the server that the local database lacks (by msgid) is copied in. */
    @Implementation public int GetHistoryMessage() {
        int status = 1;
        LOCK.lock();
        try {
            if (userId != 0 && db != null) {
                for (Object[] m : rows(server(), "SELECT totype, touser, fromuser, account, content, msgtype, filepath, filesize, duration, sendtime, msgid"
                        + " FROM qihua_message WHERE compid=? AND (touser=? OR fromuser=?)", String.valueOf(compId), account, account))
                    if (rows(db, "SELECT 1 FROM qihua_message WHERE msgid=?", str(m[10])).isEmpty())
                        db.execSQL("INSERT INTO qihua_message(totype, touser, fromuser, account, content, msgtype, filepath, filesize, duration, sendtime, msgid, seeflag)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)", m);
                status = 0;
            }
        } finally { LOCK.unlock(); }
        post(real, 200044, status, 0, "", "", "");
        return 1;
    }


    // ---- plumbing ----
    /**
     * Runs r ms later on the app's clock, once the events before it have reached their callbacks: QihuaJni hands each
     * event to its callbacks from a thread of its own (QihuaJni$n), so a server's later event must not overtake them.
     */
    private static void later(long ms, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getClass().getName().startsWith("com.ixvivik.qihua.jni.QihuaJni$"))
                    try { t.join(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            r.run();
        }, ms);
    }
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
        server.execSQL("CREATE TABLE companies (compid INTEGER, name TEXT, display TEXT, callout TEXT DEFAULT '', maxfilesize INTEGER DEFAULT 0, expires TEXT,"
                + " services TEXT DEFAULT '', wakemode INTEGER DEFAULT 0)");
        server.execSQL("CREATE TABLE rights (compid INTEGER, userid INTEGER, audit INTEGER DEFAULT 0, hidden TEXT DEFAULT '')");
        server.execSQL("CREATE TABLE versions (version INTEGER, package TEXT, mustupdate INTEGER DEFAULT 0, description TEXT)");
        server.execSQL("CREATE TABLE devices (compid INTEGER, userid INTEGER, DeviceID TEXT, DevType INTEGER DEFAULT 0, PWinInfo TEXT,"
                + " MBrand TEXT, MModel TEXT, MClientV TEXT, PClientV TEXT, LoginTime TEXT, ISBlack INTEGER DEFAULT 0, online INTEGER DEFAULT 0)");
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
