package com.ixvivik.qihua.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Signs in as 张华 (13900000001) of company 21 of groups-server.sql and taps as a user would. */
final class GroupsRun {

    static QihuaJni signIn() {
        System.setProperty("qihua.server", new File("src/test/resources/groups-server.sql").getAbsolutePath());
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        jni.UseDatabase("13900000001", 21);
        jni.SetUserInfo("13900000001", "pw");
        jni.SetUseCompID(21);
        jni.MakeLogin();
        idle();
        jni.loginStateFinsh = 1; // as the login screen marks it
        return jni;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("the screen did not get there");
    }

    /** Taps the view with that id in row position of the list (the row itself when id is 0). */
    static void tapRow(Activity a, int listId, int position, int id) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the open dialog's field (if any) and taps its button. */
    static void answerDialog(int field, String typed, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (field != 0) ((TextView) d.findViewById(field)).setText(typed);
        d.findViewById(button).performClick();
        idle();
    }
}
