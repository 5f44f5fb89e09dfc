// The device: plays Android's part, starts the app's launcher inside QIhuaAPP and drives it by commands on standard input.
package com.ixvivik.qihua.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The device (GUIDE §6): starts the manifest's launcher activity inside the app's Application and
 * drives it with commands read a line at a time from standard input; after each command it lets
 * the main looper run and prints the screen. It plays Android's part: activities the app starts
 * are stacked (results go back to the starter), services it starts are created and started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = MediaStoreProvider.Storage.class)
public class Device {
    static final String HELP = "commands: screen | tap <id>[#n] | item <list-id> <position> [<id>] | double <id> | double <list-id> <position>"
            + " | hold <id> [<ms>] | hold <list-id> <position> | type <id> <text> | back | home | launcher | recent | notification [<n>|<text>]"
            + " | wait <ms> | shot <file.png> | swipe <id> <x1,y1> <x2,y2>... | sql <statement>"
            + " | event <methodid> <status> <dialogid> <arg1> <arg2> <arg3> | broadcast <action> <key>=<value>..."
            + " (missing args and \"\" are empty; arg3 takes the rest of the line)";

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Device.class);
        for (Failure f : r.getFailures()) {
            Throwable t = f.getException();
            while (t.getCause() != null) t = t.getCause();
            System.out.println(t instanceof ClassNotFoundException ? "not in the build: " + t.getMessage() : f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the back stack, with the entry that started it and its request code; one started below another waits uncreated until revealed. */
    static class Entry {
        ActivityController<? extends Activity> c;
        Entry from;
        int request;
        boolean resumed, created;
    }

    final ArrayList<Entry> stack = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    Application app;
    int startId, toasts;
    long lastTap;
    boolean away; // the home key sent the app's task to the background: the launcher is on screen
    boolean outside; // the app started an activity of another app (the dialler): the app waits behind it until the user comes back
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(); // the phone's storage volume, the files the run brings, and its media provider
        Microphone.install();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        if (ri == null) throw new IllegalStateException("the manifest names no launcher activity");
        Class.forName(ri.activityInfo.name); // main reports a ClassNotFoundException as "not in the build"
        // Android lists the app's own task, its activity on top, to the app itself (getRunningTasks).
        task.topActivity = new ComponentName(app, ri.activityInfo.name);
        foreground(true);
        // The launch extra "url" is the app's own server setting (DebugUtils.setServerIP): point it at this machine.
        main.putExtra("url", System.getProperty("qihua.serverip", "127.0.0.1"));
        addressBook();
        launch(main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1, true);
        System.out.println("> start");
        screen(); // the launcher as it first shows, before the looper runs on
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "screen";
        do {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (IllegalArgumentException e) {
                System.out.println("error: " + e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            try {
                settle();
                if (outside) { // the user comes back from the other app a moment later, and the app resumes
                    Thread.sleep(1000);
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    outside = false;
                    if (!stack.isEmpty()) bringBack();
                    System.out.println("(back in the app)");
                    settle();
                }
                screen();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        } while ((line = in.readLine()) != null);
    }

    void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+");
        // A person's taps are a second or more apart (the app ignores faster repeats, by the wall clock).
        if (w[0].equals("tap") || w[0].equals("item") || w[0].equals("hold") || w[0].equals("double")) {
            Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
            lastTap = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        switch (w[0]) {
            case "screen":
                break;
            case "tap":
            case "item":
                press(w[0], rest, a);
                break;
            case "double": // two taps 300 ms apart
                press(a.length > 1 ? "item" : "tap", rest, a);
                Thread.sleep(300);
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                press(a.length > 1 ? "item" : "tap", rest, a);
                break;
            case "hold": // long-press; with a time, a press held that long (the clock and the world both move on)
                if (a.length < 2) {
                    find(rest).performLongClick();
                    break;
                }
                View pressed = find(a[0]);
                if (pressed instanceof AdapterView) { // a long press on that row of a list
                    AdapterView<?> list = (AdapterView<?>) pressed;
                    int p = Integer.parseInt(a[1]);
                    View row = list.getChildAt(p - list.getFirstVisiblePosition());
                    if (row != null && shadowOf(row).getOnLongClickListener() != null) { // the row holds its own long press
                        row.performLongClick();
                        break;
                    }
                    if (list.getOnItemLongClickListener() == null) throw new IllegalArgumentException(a[0] + " takes no long press");
                    list.getOnItemLongClickListener().onItemLongClick(list, row, p, list.getAdapter().getItemId(p));
                    break;
                }
                long t0 = SystemClock.uptimeMillis();
                pressed.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                for (long held = 0; held < Long.parseLong(a[1]); held += 100) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
                if (a.length > 2) shot(a[2]); // the screen while still held
                pressed.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // and a moment after the release (a recording ends 500 ms after it)
                break;
            case "type": {
                String[] t = rest.split(" ", 2);
                TextView v = (TextView) find(t[0]);
                v.requestFocus();
                v.setText(t.length > 1 ? t[1] : "");
                if (v instanceof EditText) ((EditText) v).setSelection(v.length()); // the cursor ends after what was typed
                break;
            }
            case "back": {
                View top = topWindow();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "home": // the home key: the launcher comes to the front, the app's activity pauses and stops
                if (away || stack.isEmpty()) break;
                away = true;
                foreground(false);
                Entry t = stack.get(stack.size() - 1);
                if (t.resumed) t.c.pause().stop();
                t.resumed = false;
                break;
            case "launcher": // the app's icon: its task comes back as it was (none left: the launcher activity starts)
            case "recent": // the app's task among the recent tasks
                if (stack.isEmpty() && w[0].equals("launcher")) {
                    away = false;
                    foreground(true);
                    launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, task.topActivity.getClassName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1, true);
                } else if (!stack.isEmpty()) {
                    bringBack();
                } else {
                    throw new IllegalArgumentException("the app has no task to bring back");
                }
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // what the screen posts on its return runs as the user looks
                break;
            case "notification":
                notification(rest);
                break;
            case "wait": // the time passes for the app's threads too, not only on the looper's clock
                for (long left = Long.parseLong(rest); left > 0; left -= 10) {
                    ShadowLooper.idleMainLooper(Math.min(10, left), TimeUnit.MILLISECONDS);
                    Thread.sleep(Math.min(10, left));
                }
                break;
            case "shot":
                shot(rest);
                break;
            case "swipe":
                swipe(find(a[0]), a);
                break;
            case "sql":
                sql(rest);
                break;
            case "event": {
                a = rest.split("\\s+", 6);
                Object jni = jni();
                jni.getClass().getMethod("HanderRecvMsg", int.class, int.class, int.class, String.class, String.class, String.class)
                        .invoke(jni, Integer.parseInt(a[0]), num(a, 1), num(a, 2), arg(a, 3), arg(a, 4), arg(a, 5));
                break;
            }
            case "broadcast":
                broadcast(a);
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** A finger's tap on a view ("tap") or on a row of a list ("item"); a disabled view takes no tap. */
    void press(String how, String rest, String[] a) {
        if (how.equals("tap")) {
            View v = find(rest);
            if (v.isEnabled()) v.performClick();
            else System.out.println(rest + " is disabled: the tap does nothing");
            return;
        }
        AdapterView<?> list = (AdapterView<?>) find(a[0]);
        int p = Integer.parseInt(a[1]);
        View row = list.getChildAt(p - list.getFirstVisiblePosition());
        // With a view id the finger lands on that view of the row; a row with its own click listener takes the tap itself.
        if (a.length > 2) {
            View v = row == null ? null : find(row, a[2], new int[1]);
            if (v == null) throw new IllegalArgumentException("no view " + a[2] + " in row " + p);
            if (v.isEnabled()) v.performClick();
            else System.out.println(a[2] + " is disabled: the tap does nothing");
        }
        else if (row != null && row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row != null ? row : list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    /** What Android lists to the app as the running task on top (getRunningTasks): its own task, or the launcher's. */
    void foreground(boolean app) {
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(app ? Collections.singletonList(task) : java.util.Arrays.asList(launcher, task));
    }

    /** The app's task comes to the front again: its top activity restarts and resumes (or is created, if it never was). */
    void bringBack() {
        away = false;
        foreground(true);
        Entry t = stack.get(stack.size() - 1);
        if (!t.resumed && t.created) t.c.restart().resume();
        else if (!t.resumed) t.c.setup();
        t.resumed = t.created = true;
    }

    /** Lists the posted notifications; with a position or a text (in its title or text), taps that one as in the phone's shade. */
    void notification(String which) throws Exception {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification[] all = nm.getActiveNotifications();
        for (int k = 0; k < all.length; k++) {
            android.app.Notification n = all[k].getNotification();
            String text = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (which.isEmpty()) {
                System.out.println("notification [" + k + "] " + text);
            } else if (which.equals(String.valueOf(k)) || text.contains(which)) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(all[k].getTag(), all[k].getId());
                if (n.contentIntent == null) throw new IllegalArgumentException("notification " + k + " opens nothing");
                n.contentIntent.send();
                return;
            }
        }
        if (all.length == 0) System.out.println("no notifications");
        else if (!which.isEmpty()) throw new IllegalArgumentException("no notification " + which);
    }

    static int num(String[] a, int i) {
        return a.length > i ? Integer.parseInt(a[i]) : 0;
    }

    static String arg(String[] a, int i) {
        return a.length > i && !a[i].equals("\"\"") ? a[i] : "";
    }

    /** The app's QihuaJni instance (reached by name: the device builds while that class is still left out). */
    static Object jni() throws Exception {
        for (Method m : Class.forName("com.ixvivik.qihua.jni.QihuaJni").getMethods())
            if (m.getName().equals("getInstance") && m.getParameterCount() == 1) return m.invoke(null, (Object) null);
        throw new IllegalStateException("QihuaJni.getInstance not found");
    }

    /** The local database the native stand-in has open: from a public static accessor, else its static field. */
    static SQLiteDatabase database() throws Exception {
        Class<?> shadow = Class.forName("com.ixvivik.qihua.stub.ShadowQihuaJni");
        for (Method m : shadow.getMethods())
            if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && m.getReturnType() == SQLiteDatabase.class)
                return (SQLiteDatabase) m.invoke(null);
        Field f = shadow.getDeclaredField("db");
        f.setAccessible(true);
        return (SQLiteDatabase) f.get(null);
    }

    void sql(String statement) throws Exception {
        SQLiteDatabase db = database();
        if (db == null || !db.isOpen()) throw new IllegalArgumentException("no local database is open yet");
        if (!statement.trim().matches("(?is)(select|pragma|with|explain)\\b.*")) {
            int n = db.compileStatement(statement).executeUpdateDelete();
            System.out.println(statement.trim().matches("(?is)(insert|update|delete|replace)\\b.*") ? "changed " + n : "done");
            return;
        }
        try (Cursor c = db.rawQuery(statement, null)) {
            System.out.println(String.join(" | ", c.getColumnNames()));
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? " | " : "").append(c.getString(i));
                System.out.println(s);
            }
        }
    }

    /** Runs the main looper until the app is quiet, following the activities and services it starts. */
    void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (follow()) {
                quiet = 0;
            } else {
                Thread.sleep(20);
                quiet = ShadowLooper.shadowMainLooper().isIdle() ? quiet + 1 : 0;
            }
        }
    }

    private final Map<android.webkit.WebView, String> pages = new java.util.WeakHashMap<>();

    /** Android's web view loads what it was given and tells its client the page finished (Robolectric's loads nothing). */
    boolean loadPages(View v) {
        boolean moved = false;
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView w = (android.webkit.WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            if (url != null && !url.equals(pages.get(w)) && shadowOf(w).getWebViewClient() != null) {
                pages.put(w, url);
                shadowOf(w).getWebViewClient().onPageFinished(w, url);
                moved = true;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) moved |= loadPages(((ViewGroup) v).getChildAt(i));
        return moved;
    }

    boolean follow() throws Exception {
        boolean moved = false;
        for (View w : windows()) moved |= loadPages(w);
        ShadowApplication sa = shadowOf(app);
        ArrayList<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) started.add(0, r);
        sa.clearNextStartedActivities();
        // Activities started together: only the topmost resumes; those below it come when revealed, as on a phone.
        Entry starter = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int n = 0; n < started.size(); n++) {
            launch(started.get(n).intent, starter, started.get(n).requestCode, n == started.size() - 1);
            moved = true;
        }
        if (!started.isEmpty() && !away && !outside && !stack.isEmpty() && !stack.get(stack.size() - 1).resumed) bringBack(); // the last went outside the app
        for (Intent i; (i = sa.getNextStartedService()) != null; moved = true) {
            ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
            if (ri == null) {
                System.out.println("(no service in the app for " + i + ")");
                continue;
            }
            ServiceController<? extends Service> s = services.get(ri.serviceInfo.name);
            if (s == null) {
                s = Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(Service.class), i).create();
                services.put(ri.serviceInfo.name, s);
            }
            s.withIntent(i).startCommand(0, ++startId);
        }
        for (Intent i; (i = sa.getNextStoppedService()) != null; moved = true) {
            ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
            ServiceController<? extends Service> s = ri == null ? null : services.remove(ri.serviceInfo.name);
            if (s != null) s.destroy();
        }
        for (String n : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(n).get()).isStoppedBySelf()) {
                services.remove(n).destroy();
                moved = true;
            }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (k < stack.size() && stack.get(k).c.get().isFinishing()) {
                remove(k, true);
                moved = true;
            }
        }
        return moved;
    }

    /** Starts an activity of the app as Android would, honouring CLEAR_TASK, CLEAR_TOP and single-top; unless shown (another comes over it), it only waits below. */
    void launch(Intent i, Entry from, int request, boolean shown) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
            System.out.println("(outside the app: " + i + ")");
            Entry t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (!away && t != null) { // the other app comes over the app's task: its top activity pauses and stops
                if (t.resumed) t.c.pause().stop();
                t.resumed = false;
                outside = true;
                foreground(false);
            }
            if (from != null && request >= 0) shadowOf(from.c.get()).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        if (away) { // an activity the app starts brings its task to the front
            away = false;
            foreground(true);
        }
        ActivityInfo ai = ri.activityInfo;
        int f = i.getFlags();
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) remove(stack.size() - 1, false);
        }
        boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ai.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        boolean clearTop = (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || ai.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        int k = stack.size() - 1;
        if (clearTop) while (k >= 0 && !stack.get(k).c.get().getClass().getName().equals(ai.name)) k--;
        if (k >= 0 && (clearTop || singleTop) && stack.get(k).c.get().getClass().getName().equals(ai.name)) {
            while (stack.size() > k + 1) remove(stack.size() - 1, false);
            Entry t = stack.get(k);
            if (singleTop && t.created) {
                if (t.resumed) t.c.pause();
                else if (shown) t.c.restart();
                t.c.newIntent(i);
                if (shown) t.c.resume();
                else if (t.resumed) t.c.stop();
                t.resumed = shown;
                return;
            }
            remove(k, false);
        }
        Entry e = new Entry();
        e.from = from;
        e.request = request;
        e.c = Robolectric.buildActivity(Class.forName(ai.name).asSubclass(Activity.class), i);
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) below.c.pause();
        stack.add(e);
        if (shown) e.c.setup();
        e.resumed = e.created = shown;
        if (below != null && below.resumed) {
            below.c.stop();
            below.resumed = false;
        }
    }

    /** Takes entry k off the stack; the one that started it gets its result, the one below comes back if reveal. */
    void remove(int k, boolean reveal) {
        Entry e = stack.remove(k);
        Entry below = reveal && k == stack.size() && k > 0 ? stack.get(k - 1) : null;
        if (e.resumed) e.c.pause();
        if (below != null && below.created) below.c.restart();
        else if (below != null) below.c.create().start().postCreate(null); // started below another: created now it is revealed
        if (e.from != null && e.request >= 0 && stack.contains(e.from)) {
            Activity a = e.c.get();
            shadowOf(e.from.c.get()).callOnActivityResult(e.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (below != null) {
            below.c.resume();
            if (!below.created) below.c.visible();
            below.resumed = below.created = true;
        }
        if (e.resumed) e.c.stop();
        if (e.created) e.c.destroy();
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
    }

    static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The windows on screen, bottom first: the foreground activity's and those above it (dialogs, popups). */
    ArrayList<View> windows() {
        ArrayList<View> out = new ArrayList<>();
        if (away) return out;
        ArrayList<View> below = new ArrayList<>();
        for (Entry e : stack) if (e.created && e.c.get() != top()) below.add(e.c.get().getWindow().getDecorView());
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity a = activityOf(v.getContext());
            if (v.isShown() && !below.contains(v) && (a == null || a == top())) out.add(v);
        }
        return out;
    }

    View topWindow() {
        ArrayList<View> w = windows();
        if (w.isEmpty()) throw new IllegalArgumentException("nothing on screen");
        return w.get(w.size() - 1);
    }

    /** Name of a view id as the screen shows it ("android:" before the framework's own), or null. */
    String idName(int id) {
        if (id == View.NO_ID) return null;
        try {
            Resources r = app.getResources();
            return ("android".equals(r.getResourcePackageName(id)) ? "android:" : "") + r.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The view of that id name on screen; "name#n" is the n-th of them (from 0), as in a list's rows. */
    View find(String name) {
        String[] n = name.split("#", 2);
        View v = find(topWindow(), n[0], new int[] {n.length > 1 ? Integer.parseInt(n[1]) : 0});
        if (v == null) v = byText(topWindow(), n[0]); // a view made in code has no id: its text names it
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    View find(View v, String name, int[] skip) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (name.equals(idName(v.getId())) && skip[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name, skip);
                if (f != null) return f;
            }
        }
        return null;
    }

    View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    void screen() {
        Activity a = top();
        System.out.println("activity " + (away ? "none (the launcher: the app is in the background)" : a == null ? "none" : a.getClass().getName()));
        for (View w : windows()) {
            if (a == null || w != a.getWindow().getDecorView()) System.out.println("window " + w.getClass().getSimpleName());
            dump(w, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    void dump(View v, String pre) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v.getId());
        if (id != null && (!id.startsWith("android:") || v instanceof TextView || v instanceof AdapterView)) {
            StringBuilder s = new StringBuilder(pre).append(id).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence x = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (x != null && x.length() > 0) s.append(" \"").append(x.toString().replace("\n", "\\n")).append('"');
            }
            if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) s.append(" [disabled]");
            System.out.println(s);
        } else if (id == null && v instanceof TextView && v.isClickable()) {
            System.out.println(pre + "\"" + ((TextView) v).getText() + "\" TextView (tap it by its text)" + (v.isEnabled() ? "" : " [disabled]"));
        }
        String page = v instanceof android.webkit.WebView ? ((ShadowScriptWebView) Shadow.extract(v)).text() : null;
        if (page != null) System.out.println(pre + "page \"" + page.replace("\n", "\\n") + "\""); // the page's words, as a phone draws them
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (v instanceof AdapterView) System.out.println(pre + "  [" + (((AdapterView<?>) v).getFirstVisiblePosition() + i) + "]");
                dump(g.getChildAt(i), v instanceof AdapterView ? pre + "    " : pre);
            }
        }
    }

    /** Draws the windows on screen into a PNG the size of the display. */
    void shot(String file) throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        // a floating (dialog-themed) activity leaves the page under it on screen, as a phone does
        if (!away && stack.size() > 1 && top().getWindow().isFloating()) stack.get(stack.size() - 2).c.get().getWindow().getDecorView().draw(canvas);
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect r = new Rect();
            // placed by its gravity with x, y as offsets, as on a phone (no gravity: centred on both axes, then moved by x, y)
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, r);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) // kept on the screen, as a phone's window manager does
                Gravity.applyDisplay(Gravity.NO_GRAVITY, screen, r);
            canvas.save();
            canvas.translate(r.left, r.top);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("wrote " + file);
    }

    /** Draws a finger over view v through the points a[1..] ("x,y" in pixels from its top left), in small steps as a hand moves. */
    void swipe(View v, String[] a) {
        if (a.length < 3) throw new IllegalArgumentException("swipe <id> <x1,y1> <x2,y2>...");
        long t = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at); // the finger lands on the window, so a scrolling parent takes a drag over its child
        View w = v.getRootView();
        float[] p = point(a[1]);
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + p[0], at[1] + p[1], 0));
        for (int i = 2; i < a.length; i++) {
            float[] q = point(a[i]);
            for (int k = 1; k <= 10; k++)
                w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 10, android.view.MotionEvent.ACTION_MOVE,
                        at[0] + p[0] + (q[0] - p[0]) * k / 10, at[1] + p[1] + (q[1] - p[1]) * k / 10, 0));
            p = q;
        }
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, at[0] + p[0], at[1] + p[1], 0));
        System.out.println("swiped over " + a[0] + " (" + v.getWidth() + "x" + v.getHeight() + " px)");
    }

    static float[] point(String xy) {
        String[] c = xy.split(",");
        return new float[] {Float.parseFloat(c[0]), Float.parseFloat(c[1])};
    }

    /**
     * The phone's address book: a contacts provider under ContactsContract's authority holding the
     * contacts of the file -Dqihua.contacts names, one a line: name,number[,number...]. Phone rows
     * (data/phones), raw contacts (with a version) and phone lookups are answered from it.
     */
    public static void addressBook() throws Exception {
        SQLiteDatabase book = SQLiteDatabase.create(null);
        book.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, display_name TEXT,"
                + " data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT, number TEXT, version INTEGER DEFAULT 1)");
        String file = System.getProperty("qihua.contacts", "");
        int contact = 0;
        if (!file.isEmpty()) {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
                String[] f = line.trim().split("\\s*,\\s*");
                if (line.trim().isEmpty() || line.trim().startsWith("#") || f.length < 2) continue;
                contact++;
                for (int i = 1; i < f.length; i++)
                    book.execSQL("INSERT INTO phones(contact_id,raw_contact_id,display_name,data1,number) VALUES(?,?,?,?,?)",
                            new Object[] {contact, contact, f[0], f[i], f[i]});
            }
        }
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = android.provider.ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(AddressBook.class).create(info).get().book = book;
    }

    public static class AddressBook extends android.content.ContentProvider {
        SQLiteDatabase book;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/phone_lookup/")) {
                selection = "number = ?";
                args = new String[] {uri.getLastPathSegment()};
            } else if (path.startsWith("/raw_contacts")) {
                return book.query("phones", projection, selection, args, "raw_contact_id", null, order);
            } else if (!path.startsWith("/data")) {
                return null;
            }
            return book.query("phones", projection, selection, args, null, null, order);
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sends a system broadcast. For PHONE_STATE, state (RINGING, OFFHOOK, IDLE) and incoming_number then become
     * the phone's call state, which reaches the call-state listeners once the broadcast is handled, as on a phone.
     * SCREEN_OFF and SCREEN_ON turn the screen off and on first (PowerManager.isScreenOn).
     */
    void broadcast(String[] a) {
        if (Intent.ACTION_SCREEN_OFF.equals(a[0]) || Intent.ACTION_SCREEN_ON.equals(a[0]))
            shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(Intent.ACTION_SCREEN_ON.equals(a[0]));
        Intent i = new Intent(a[0]);
        for (int k = 1; k < a.length; k++) {
            int eq = a[k].indexOf('=');
            if (eq > 0) i.putExtra(a[k].substring(0, eq), a[k].substring(eq + 1));
        }
        app.sendBroadcast(i);
        if (android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(a[0])) {
            ShadowLooper.idleMainLooper();
            String st = String.valueOf(i.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE));
            int state = st.equals("RINGING") ? android.telephony.TelephonyManager.CALL_STATE_RINGING
                    : st.equals("OFFHOOK") ? android.telephony.TelephonyManager.CALL_STATE_OFFHOOK : android.telephony.TelephonyManager.CALL_STATE_IDLE;
            shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(state, i.getStringExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
    }
}
