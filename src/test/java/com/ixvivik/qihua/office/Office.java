package com.ixvivik.qihua.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.Robolectric;

import java.io.File;

/** Signs in as 张三 (101) of the office server data and drives screens as a person would. */
final class Office {
    static QihuaJni jni;

    static void signIn() {
        System.setProperty("qihua.server", new File("src/test/resources/office-server.sql").getAbsolutePath());
        jni = QIhuaAPP.getInstance().getQIhuaJni();
        jni.callbackMap.clear(); // screens of earlier tests hear no answers
        jni.UseDatabase("13800000001", 7);
        jni.SetUserInfo("13800000001", "pw");
        jni.SetUseCompID(7);
        jni.MakeLogin();
        idle();
    }

    /** Lets worker threads and the main looper run for a while. */
    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A person's taps are a second apart (the screens drop faster repeats). */
    static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(1100);
        a.findViewById(id).performClick();
    }

    static void sql(String s) { jni.DBRelease(jni.JNIDBExecSql(s)); }

    static String value(String select) {
        long h = jni.JNIDBExecSql(select);
        String v = jni.DBGetStrValue(h, 0, 0);
        jni.DBRelease(h);
        return v;
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) {
        T a = Robolectric.buildActivity(cls, in).setup().get();
        idle();
        return a;
    }

    /** Clicks row position of the list and opens the screen the app starts for it. */
    static <T extends Activity> T openRow(Activity list, int listId, int position, Class<T> cls) {
        AdapterView<?> v = list.findViewById(listId);
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        Intent in = shadowOf(list).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return open(cls, in);
    }
}
