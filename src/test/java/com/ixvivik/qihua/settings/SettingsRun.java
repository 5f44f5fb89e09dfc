package com.ixvivik.qihua.settings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.DemoSignIn;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the settings screens as a user would: server data, typing, tapping, drawing, waiting for screens. */
final class SettingsRun {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Company 7 with two users; 李四 (13800000002) has an old phone and an office PC online; version 3850 waits. */
    static final String SERVER = "INSERT INTO companies(compid,name,display,services) VALUES(7,'示范单位','示范单位','1,2,3,4,5,6,7,9,10,11,13,17,201');\n"
            + "INSERT INTO qihua_department(CompID,DeptID,ParentID,Deptname) VALUES(7,1,0,'办公室');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,101,'zhangsan','张三','13800000001','主任');\n"
            + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Position) VALUES(7,102,'lisi','李四','13800000002','科员');\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,101,1);\n"
            + "INSERT INTO qihua_employees(CompID,UserID,DeptID) VALUES(7,102,1);\n"
            + "INSERT INTO devices(compid,userid,DeviceID,DevType,MBrand,MModel,MClientV,LoginTime) VALUES(7,102,'old-phone',0,'Acer','Liquid','3800','2026-11-02 09:15:00');\n"
            + "INSERT INTO devices(compid,userid,DeviceID,DevType,PWinInfo,PClientV,LoginTime,online) VALUES(7,102,'office-pc',1,'Windows 10','2.1','2026-12-15 08:00:00',1);\n";

    /** Writes this test's server data (and files beside it) and names it to the native stand-in; drops what earlier tests left. */
    static File server(String sql) throws Exception {
        File dir = Files.createTempDirectory("server").toFile();
        File f = new File(dir, "server.sql");
        Files.write(f.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        System.setProperty("qihua.server", f.getPath());
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.releaseJniConnect();
        jni.callbackMap.clear();
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        screens.clear();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        DemoSignIn.freshTaps();
        return dir;
    }

    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
        fail(cls.getSimpleName() + " was not started; last toast: " + ShadowToast.getTextOfLatestToast());
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        screens.add(c);
        return c.get();
    }

    /** The controller of an open screen, to pause and resume it as Android would. */
    static ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : screens) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalArgumentException(a + " is not open");
    }

    /** Opens the screen the app starts next of class cls. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        return open(cls, started(cls));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) throws InterruptedException {
        assertTrue(a.findViewById(id).performClick());
        idle(50);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in from the login screen with a fresh SMS code and opens the home it starts. */
    static InformationActivity login(String tel, String pw) throws InterruptedException {
        MainActivity m = open(MainActivity.class, new Intent());
        type(m, R.id.userName, tel);
        type(m, R.id.userPw, pw);
        tap(m, R.id.get_code);
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            idle(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.startsWith("SMS to " + tel + ":")) {
                    code = item.msg.substring(item.msg.length() - 6);
                }
            }
        }
        type(m, R.id.check_code, code);
        tap(m, R.id.btnlogin);
        return next(InformationActivity.class);
    }

    /** Draws a finger over the 3x3 gesture grid v through the cells given as row*3+column. */
    static void draw(View v, int... cells) throws InterruptedException {
        float c = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = c * (cells[i] % 3 + 0.5f), y = c * (cells[i] / 3 + 0.5f);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(50);
    }
}
