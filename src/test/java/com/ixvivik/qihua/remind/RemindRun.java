package com.ixvivik.qihua.remind;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Signs in as 陈一 of the reminder server data (remind-server.sql) and drives the screens. */
final class RemindRun {

    static QihuaJni signIn() throws InterruptedException {
        System.setProperty("qihua.server", new File("src/test/resources/remind-server.sql").getAbsolutePath());
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        jni.UseDatabase("13900000001", 9);
        jni.SetUserInfo("13900000001", "pw");
        jni.SetUseCompID(9);
        jni.MakeLogin();
        idle(100);
        return jni;
    }

    /** Runs SQL on the local database, as the device's sql command does for what the server pushes. */
    static void sql(String statement) {
        QIhuaAPP.getInstance().getQIhuaJni().DBRelease(QIhuaAPP.getInstance().getQIhuaJni().JNIDBExecSql(statement));
    }

    static int count(String sql) {
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        long h = jni.JNIDBExecSql(sql);
        int n = jni.DBGetIntValue(h, 0, 0);
        jni.DBRelease(h);
        return n;
    }

    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(10);
        }
    }

    /** Waits for the app to start cls; null when it did not. */
    static Intent started(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName())) return in;
            }
            idle(10);
        }
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, in).setup().get();
        idle(50);
        return a;
    }

    static void tap(View v) throws InterruptedException {
        v.performClick();
        idle(50);
    }

    /** Taps the latest dialog's view id (the app's confirmations and the reject dialog). */
    static void dialog(int id) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(id));
    }

    static void confirm() throws InterruptedException {
        dialog(R.id.alertDialog_ok);
    }
}
