package com.ixvivik.qihua.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.io.File;
import java.lang.reflect.Field;

/** Signs in as 张三 (13800000001) of company 7 of the demo server data; drags a finger over a view. */
public class DemoSignIn {

    public static QihuaJni signIn() {
        freshTaps();
        System.setProperty("qihua.server", new File("src/test/resources/demo-server.sql").getAbsolutePath());
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        jni.UseDatabase("13800000001", 7);
        jni.SetUserInfo("13800000001", "pw");
        jni.SetUseCompID(7);
        jni.MakeLogin();
        shadowOf(Looper.getMainLooper()).idle();
        return jni;
    }

    /** A new process starts the double-tap guard afresh; the clock of an earlier test may have run past this one's. */
    public static void freshTaps() {
        try {
            Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
