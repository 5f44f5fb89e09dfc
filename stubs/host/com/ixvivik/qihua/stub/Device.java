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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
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
@Config(qualifiers = "w360dp-h640dp")
public class Device {
    static final String HELP = "commands: screen | tap <id> | item <list-id> <position> | type <id> <text> | back"
            + " | wait <ms> | shot <file.png> | sql <statement> | event <methodid> <status> <dialogid> <arg1> <arg2> <arg3>"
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

    /** An activity on the back stack, with the entry that started it and its request code. */
    static class Entry {
        ActivityController<? extends Activity> c;
        Entry from;
        int request;
        boolean resumed;
    }

    final ArrayList<Entry> stack = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    Application app;
    int startId, toasts;
    long lastTap;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        if (ri == null) throw new IllegalStateException("the manifest names no launcher activity");
        Class.forName(ri.activityInfo.name); // main reports a ClassNotFoundException as "not in the build"
        // Android lists the app's own task, its activity on top, to the app itself (getRunningTasks).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ri.activityInfo.name);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The launch extra "url" is the app's own server setting (DebugUtils.setServerIP): point it at this machine.
        main.putExtra("url", System.getProperty("qihua.serverip", "127.0.0.1"));
        launch(main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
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
        if (w[0].equals("tap") || w[0].equals("item")) {
            Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
            lastTap = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        switch (w[0]) {
            case "screen":
                break;
            case "tap":
                find(rest).performClick();
                break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) find(a[0]);
                int p = Integer.parseInt(a[1]);
                View row = list.getChildAt(p - list.getFirstVisiblePosition());
                if (row != null && row.hasOnClickListeners()) row.performClick(); // a row that takes its own taps
                else list.performItemClick(row != null ? row : list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
                break;
            }
            case "type": {
                String[] t = rest.split(" ", 2);
                TextView v = (TextView) find(t[0]);
                v.requestFocus();
                v.setText(t.length > 1 ? t[1] : "");
                break;
            }
            case "back": {
                View top = topWindow();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(rest), TimeUnit.MILLISECONDS);
                break;
            case "shot":
                shot(rest);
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
            default:
                System.out.println(HELP);
        }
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
        for (IntentForResult r : started) {
            launch(r.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), r.requestCode);
            moved = true;
        }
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

    /** Starts an activity of the app as Android would, honouring CLEAR_TASK, CLEAR_TOP and single-top. */
    void launch(Intent i, Entry from, int request) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
            System.out.println("(outside the app: " + i + ")");
            if (from != null && request >= 0) shadowOf(from.c.get()).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
            return;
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
            if (singleTop) {
                (t.resumed ? t.c.pause() : t.c.restart()).newIntent(i).resume();
                t.resumed = true;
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
        e.c.setup();
        e.resumed = true;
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
        if (below != null) below.c.restart();
        if (e.from != null && e.request >= 0 && stack.contains(e.from)) {
            Activity a = e.c.get();
            shadowOf(e.from.c.get()).callOnActivityResult(e.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (below != null) {
            below.c.resume();
            below.resumed = true;
        }
        if (e.resumed) e.c.stop();
        e.c.destroy();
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
        ArrayList<View> below = new ArrayList<>();
        for (Entry e : stack) if (e.c.get() != top()) below.add(e.c.get().getWindow().getDecorView());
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

    View find(String name) {
        View v = find(topWindow(), name);
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    View find(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (name.equals(idName(v.getId())) || name.equals(untitled(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    void screen() {
        Activity a = top();
        System.out.println("activity " + (a == null ? "none" : a.getClass().getName()));
        for (View w : windows()) {
            if (a == null || w != a.getWindow().getDecorView()) System.out.println("window " + w.getClass().getSimpleName());
            dump(w, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** The text of a tappable text without an id (a menu item the app builds in code), by which "tap" finds it. */
    static String untitled(View v) {
        return v.getId() == View.NO_ID && v instanceof TextView && v.hasOnClickListeners() ? ((TextView) v).getText().toString() : null;
    }

    void dump(View v, String pre) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (untitled(v) != null) System.out.println(pre + "\"" + untitled(v) + "\" TextView (tap by its text)");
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
        }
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
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect r = new Rect();
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, r);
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
}
