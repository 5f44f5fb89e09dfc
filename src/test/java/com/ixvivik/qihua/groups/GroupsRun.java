package com.ixvivik.qihua.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.Robolectric;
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

    /** Lays the screen out as the phone would (a pager makes its pages then); waits for the organisation tree. */
    static <T extends Activity> T picker(Class<T> c, Intent i) throws InterruptedException {
        final T a = Robolectric.buildActivity(c, i).setup().get();
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        final AdapterView<?> tree = (AdapterView<?>) a.findViewById(R.id.choose_organize_listview);
        waitFor(() -> tree.getAdapter().getCount() >= 3);
        return a;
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

    /** Types into the field (if any) of the newest open dialog with that button, and taps the button. */
    static void answerDialog(int field, String typed, int button) {
        Dialog d = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(button) != null) d = shown;
        }
        if (d == null) throw new AssertionError("no dialog with that button is open");
        if (field != 0) ((TextView) d.findViewById(field)).setText(typed);
        d.findViewById(button).performClick();
        idle();
    }
}
