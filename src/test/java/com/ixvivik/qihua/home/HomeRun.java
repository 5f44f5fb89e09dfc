package com.ixvivik.qihua.home;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.SwitchEnterprise;
import com.ixvivik.qihua.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user would: the server-data file, typing, tapping, waiting for screens. */
final class HomeRun {
    /** The open screens; a finished one is destroyed on the next idle, as Android would. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Two departments of company 7; the mobile 13800000001 also works in company 8. */
    static final String SERVER = "INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');\n"
            + "INSERT INTO companies(compid,name,display,services) VALUES(8,'第二单位','第二单位','1,2,3,4,5,6,7,9,10,11,13,17,201');\n"
            + "INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');\n"
            + "INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,2,0,'技术科');\n"
            + "INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(8,11,0,'场部');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,101,'zhangsan','张三','13800000001','主任');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,102,'lisi','李四','13800000002','科员');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,103,'wangwu','王五','13800000003','工程师');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(8,201,'zhangsan8','张三','13800000001','场长');\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,102,1);\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,103,2);\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(8,201,11);\n";

    /** Writes this test's server data and names it to the native stand-in; drops what earlier tests left. */
    static void server(String sql) throws Exception {
        File f = File.createTempFile("server", ".sql");
        Files.write(f.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        System.setProperty("qihua.server", f.getPath());
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.releaseJniConnect();
        jni.callbackMap.clear();
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        screens.clear();
        // Android lists the app's own task, its activity on top, to the app itself.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Lets the worker threads and the main looper run for about ms milliseconds. */
    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<?> c : new ArrayList<>(screens)) {
                if (c.get().isFinishing()) {
                    screens.remove(c);
                    c.pause().stop().destroy();
                }
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until done holds, or about five seconds have passed. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
    }

    /** Waits for the app to start cls and returns that start. */
    static Intent started(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(10);
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName())) {
                    return in;
                }
            }
        }
        fail(cls.getSimpleName() + " was not started; last toast: " + toast());
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        screens.add(c);
        return c.get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) throws InterruptedException {
        assertTrue(a.findViewById(id).performClick());
        idle(50);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code of the latest text message the stand-in sent to tel. */
    static String smsCode(String tel) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(10);
            String code = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.startsWith("SMS to " + tel + ":")) {
                    code = item.msg.substring(item.msg.length() - 6);
                }
            }
            if (code != null) {
                return code;
            }
        }
        fail("no SMS code for " + tel);
        return null;
    }

    /** The login form filled in with a fresh SMS code. */
    static MainActivity loginForm(String tel, String pw) throws InterruptedException {
        MainActivity m = open(MainActivity.class, new Intent());
        type(m, R.id.userName, tel);
        type(m, R.id.userPw, pw);
        tap(m, R.id.get_code);
        type(m, R.id.check_code, smsCode(tel));
        return m;
    }

    /** Logs in from the login screen and opens the home it starts. */
    static InformationActivity login(String tel, String pw) throws InterruptedException {
        tap(loginForm(tel, pw), R.id.btnlogin);
        return open(InformationActivity.class, started(InformationActivity.class));
    }

    /** Taps the company row named name and returns the home that login opens. */
    static InformationActivity pick(SwitchEnterprise s, String name) throws Exception {
        ListView list = (ListView) s.findViewById(R.id.lv_enterprise);
        for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
            if (name.equals(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(null, p, p);
            }
        }
        idle(100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) { // a company this mobile has not used yet asks for its password
            ((TextView) prompt.findViewById(R.id.chatgroup_dialog_item_edit)).setText("pass1234");
            prompt.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        }
        open(MainActivity.class, started(MainActivity.class));
        return open(InformationActivity.class, started(InformationActivity.class));
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
