package com.ixvivik.qihua.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivik.qihua.listener.CommonCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native stand-in (stubs/host ShadowQihuaJni), called the way the app calls QihuaJni. */
@RunWith(RobolectricTestRunner.class)
public class NativeStandInTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final QihuaJni jni = QihuaJni.getInstance(null);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CommonCallBack callBack = (id, status, dialog, a1, a2, a3) -> events.add(id + "/" + status + "/" + a1);

    @Before
    public void setUp() throws Exception {
        jni.ExitPorgram();
        assertEquals(1, jni.InitPorgram(RuntimeEnvironment.getApplication()));
        File server = tmp.newFile("server.sql");
        Files.write(server.toPath(), (
                "INSERT INTO companies(compid,name,display,services) VALUES(7,'Acme','Acme Ltd','1,2,3,4,5,6,7,9,10,11,13,17,201');\n"
                + "INSERT INTO companies(compid,name,services) VALUES(8,'Beta','1,2,3,4,5,6,7,9,10,11,13,17,201');\n"
                + "INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'Office'),(7,2,1,'Sales');\n"
                + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,101,'zhang','Zhang San','13800000001'),"
                + "(7,102,'li','Li Si','13800000002'),(8,201,'li8','Li Si','13800000002');\n"
                + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,2);\n").getBytes("UTF-8"));
        System.setProperty("qihua.server", server.getPath());
        jni.addCallback(callBack);
    }

    @After
    public void tearDown() { jni.removeCallBack(callBack); }

    private void login(String mobile, int compId, String... expected) {
        jni.SetMobileInfo("vendor", "model", "15");
        jni.SetDeviceID("dev");
        jni.SetDatabase(new File(tmp.getRoot(), mobile + "-" + compId + ".db").getPath());
        if (compId != 0) jni.SetUseCompID(compId);
        jni.SupportCompanyTooMuch();
        jni.SetUserInfo(mobile, "pw");
        jni.SetServerInfo("127.0.0.1", 1);
        jni.MakeLogin();
        await(expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private void await(int n) {
        for (int i = 0; i < 300 && events.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void localDatabaseAnswersQueriesAndUpdates() throws Exception {
        jni.SetDatabase(new File(tmp.getRoot(), "local.db").getPath());
        assertNotEquals(0, jni.DBExecSql("insert into qihua_department (DeptID, Deptname) values (5, 'Lab')"));
        assertNotEquals(0, jni.DBExecSql("update qihua_department set SortOrder = 3 where DeptID = 5"));
        long h = jni.DBExecSql("select DeptID, Deptname, SortOrder, topTime from qihua_department");
        assertEquals(1, jni.DBGetRecordCount(h));
        assertEquals(5, jni.DBGetIntValue(h, 0, 0));
        assertEquals("Lab", jni.DBGetStrValue(h, 0, 1));
        assertEquals(3, jni.DBGetIntValue(h, 0, 2));
        assertEquals("", jni.DBGetStrValue(h, 0, 3));
        jni.DBRelease(h);
        assertEquals(0, jni.DBGetRecordCount(h));
        long bad = jni.DBExecSql("select nothing from nowhere");
        assertEquals(0, bad);
        jni.DBRelease(bad);
        assertEquals(2, jni.CountItem("101,102,"));
    }

    @Test
    public void signInCopiesTheCompanyDirectory() {
        login("13800000001", 0, "200002/0/", "200003/0/");
        assertEquals(101, jni.GetUserID());
        assertEquals("zhang", jni.GetUserAccount());
        assertEquals(7, jni.GetCompID());
        assertEquals("Acme Ltd", jni.GetCompDiaplay());
        assertEquals("Office/Sales", jni.GetDepartmentDisplayAll(2));
        assertEquals("101,102", jni.AccountToUserID("zhang,nobody,li"));
        long h = jni.DBExecSql("select count(*) from qihua_userinfo where CompID = 7 and SeeFlag = 1 and Deleted = 0");
        assertEquals(2, jni.DBGetIntValue(h, 0, 0));
        jni.DBRelease(h);
    }

    @Test
    public void unknownMobileIsStatus3() {
        login("13900000000", 0, "200002/3/");
        assertEquals(0, jni.GetUserID());
    }

    @Test
    public void severalCompaniesAskForAChoiceThenSignIn() {
        login("13800000002", 0, "200002/15/");
        assertEquals(2, jni.GetMyCompanySize());
        assertEquals(8, jni.GetMyCompanyID(1));
        assertEquals("Beta", jni.GetMyCompanyName(1));
        jni.ExitPorgram();
        jni.InitPorgram(RuntimeEnvironment.getApplication());
        login("13800000002", 8, "200002/0/", "200003/0/");
        assertEquals("li8", jni.GetUserAccount());
        assertEquals("Beta", jni.GetCompDiaplay());
    }

    @Test
    public void smsCodeResetsThePassword() {
        assertEquals("NOUSER", jni.SendLoginCheckCode("127.0.0.1", 1, "13900000000"));
        String code = jni.SendCheckCode("127.0.0.1", 1, "13800000001");
        assertTrue(code.matches("\\d{6}"));
        assertEquals(1, jni.DownloadCompanyInfo("127.0.0.1", 1, "13800000001"));
        assertNotEquals(0, jni.ForgetChangePassword("127.0.0.1", 1, "13800000001", code + "9", "newpassword"));
        assertEquals(0, jni.ForgetChangePassword("127.0.0.1", 1, "13800000001", code, "newpassword"));
    }

    @Test
    public void passwordRuleChecksLengthAndChinese() {
        assertEquals(1, new QihuaJni().CheckPasswordFormat("abc12345", 8, 16));
        assertEquals(0, jni.CheckPasswordFormat("abc1234", 8, 16));
        assertEquals(0, jni.CheckPasswordFormat("abc12345密码", 8, 16));
    }

    @Test
    public void newLoginMobileSignsInAfterRestart() {
        login("13800000001", 0, "200002/0/", "200003/0/");
        jni.ChangeLoginMobile("13700000001");
        await(1);
        assertEquals(Arrays.asList("200043/0/13700000001"), events);
        events.clear();
        jni.ExitPorgram();
        jni.InitPorgram(RuntimeEnvironment.getApplication());
        login("13700000001", 7, "200002/0/", "200003/0/");
        assertEquals(101, jni.GetUserID());
    }
}
