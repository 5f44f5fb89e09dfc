package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Signs in on a server-data file and drives the app as a user would: typing, tapping, waiting for screens. */
public final class AppRun {
    /** The open screens; a finished one is destroyed on the next idle, as Android would. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static QihuaJni jni() {
        return QihuaJni.getInstance(null);
    }

    /** The text of a file (server data under src/test/resources). */
    public static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    /** Writes sql as a fresh server (a new folder, for files beside it) and names it, as data() does; returns the folder. */
    public static File server(String sql) throws IOException {
        File dir = Files.createTempDirectory("server").toFile();
        File f = new File(dir, "server.sql");
        Files.write(f.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        data(f.getPath());
        return dir;
    }

    /** Names the server-data file to the native stand-in, as a new process of the app would meet it; drops what earlier tests left. */
    public static void data(String file) {
        System.setProperty("qihua.server", new File(file).getAbsolutePath());
        QihuaJni jni = jni();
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
        try { // a new process starts the double-tap guard afresh; an earlier test's taps are long past
            Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as tel of company comp on the server-data file without the login screen, as a remembered login does. */
    public static QihuaJni signIn(String file, String tel, int comp) throws InterruptedException {
        data(file);
        QihuaJni.InitJni(RuntimeEnvironment.getApplication());
        QihuaJni jni = jni();
        jni.UseDatabase(tel, comp);
        jni.SetUserInfo(tel, "pw");
        jni.SetUseCompID(comp);
        jni.MakeLogin();
        idle(100);
        jni.loginStateFinsh = 1; // as the login screen marks it
        return jni;
    }

    /** Lets the worker threads and the main looper (and its clock) run for about ms milliseconds. */
    public static void idle(long ms) throws InterruptedException {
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

    /** Lets the app run until done holds, or about twenty seconds (a loaded machine) have passed; says whether it holds. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        return done.getAsBoolean();
    }

    /** As until, failing when done does not come to hold. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue("the app did not get there; last toast: " + toast(), until(done));
    }

    /** Waits for the app to start cls and returns that start. */
    public static Intent started(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName())) {
                    return in;
                }
            }
            idle(10);
        }
        fail(cls.getSimpleName() + " was not started; last toast: " + toast());
        return null;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent in) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        screens.add(c);
        idle(50);
        return c.get();
    }

    /** Opens the screen the app starts next of class cls. */
    public static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        return open(cls, started(cls));
    }

    /** The controller of an open screen, to pause and resume it as Android would. */
    public static ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : screens) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalArgumentException(a + " is not open");
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps v, which must answer the tap (a box that is ticked may only change its state). */
    public static void tap(View v) throws InterruptedException {
        assertTrue(v.performClick() || v instanceof Checkable);
        idle(50);
    }

    public static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    /** Taps a posted notification: it opens through its own intent (IntentSkipActivity), as the shade's tap would. */
    public static void tap(Notification n) throws InterruptedException {
        open(IntentSkipActivity.class, shadowOf(n.contentIntent).getSavedIntent());
    }

    /** A person's taps are a second apart (the screens drop faster repeats). */
    public static void slowTap(Activity a, int id) throws InterruptedException {
        Thread.sleep(1100);
        tap(a, id);
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view with that id in row position of the list (the row itself when id is 0). */
    public static void tapRow(Activity a, int listId, int position, int id) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle(50);
    }

    /** Clicks row position of the list and opens the screen the app starts for it. */
    public static <T extends Activity> T openRow(Activity a, int listId, int position, Class<T> cls) throws InterruptedException {
        AdapterView<?> v = a.findViewById(listId);
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return open(cls, in);
    }

    /** Types into the field (if any, else 0) of the newest open dialog with that button, and taps the button. */
    public static void answerDialog(int field, String typed, int button) throws InterruptedException {
        Dialog d = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(button) != null) d = shown;
        }
        if (d == null) throw new AssertionError("no dialog with that button is open");
        if (field != 0) ((TextView) d.findViewById(field)).setText(typed);
        d.findViewById(button).performClick();
        idle(50);
    }

    /** Taps OK on the app's confirmation dialog. */
    public static void confirm() throws InterruptedException {
        answerDialog(0, null, R.id.alertDialog_ok);
    }

    /** Taps the entry named text of the latest pop-up menu: one of its items or a row of its list. */
    public static void menu(String text) throws InterruptedException {
        assertTrue(text + " is not in the menu", pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text, true));
        idle(50);
    }

    /** Whether v shows text (tapping it, or its list's row, when tap). */
    private static boolean pick(View v, String text, boolean tap) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getCount(); p++) {
                if (pick(list.getAdapter().getView(p, null, list), text, false)) {
                    if (tap) list.performItemClick(null, p, p);
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pick(((ViewGroup) v).getChildAt(i), text, tap)) return true;
            }
        } else if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            if (tap) v.performClick();
            return true;
        }
        return false;
    }

    /** Presses view and holds it for ms while the app runs (press-to-talk), then lets go. */
    public static void hold(View view, long ms) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Drags a finger over view from (10, fromY) to (10, toY). */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs SQL on the local database, as the device's sql command does for what the server pushes. */
    public static void sql(String statement) {
        jni().DBRelease(jni().JNIDBExecSql(statement));
    }

    /** The first value of a query on the local database, or null when it has no rows. */
    public static String value(String select) {
        long h = jni().JNIDBExecSql(select);
        try {
            return jni().DBGetRecordCount(h) == 0 ? null : jni().DBGetStrValue(h, 0, 0);
        } finally {
            jni().DBRelease(h);
        }
    }

    public static int count(String select) {
        String v = value(select);
        return v == null ? 0 : Integer.parseInt(v);
    }

    /** The code of the latest text message the stand-in sent to tel. */
    public static String smsCode(String tel) throws InterruptedException {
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
    public static MainActivity loginForm(String tel, String pw) throws InterruptedException {
        MainActivity m = open(MainActivity.class, new Intent());
        type(m, R.id.userName, tel);
        type(m, R.id.userPw, pw);
        tap(m, R.id.get_code);
        type(m, R.id.check_code, smsCode(tel));
        return m;
    }

    /** Logs in from the login screen and opens the home it starts. */
    public static InformationActivity login(String tel, String pw) throws InterruptedException {
        tap(loginForm(tel, pw), R.id.btnlogin);
        return next(InformationActivity.class);
    }
}
