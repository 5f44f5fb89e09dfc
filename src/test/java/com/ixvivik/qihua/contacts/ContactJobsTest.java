/*
 * Drives contact screens after signing in from the demo fixture: the surname letter bar, a
 * colleague's card with its mail, phone, network call and chat actions, the user's own profile,
 * call details from the call log, and an outgoing video call. Each test starts from the home
 * activity opened in setUp and follows the activities that each tap starts. It checks started
 * intents, view text and rows read back through the native database wrapper. setUp empties the
 * call table, so the assertions on it see only calls made within the test.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.uimore.VoIPofMoreActivity;
import com.ixvivik.qihua.view.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Contacts jobs as 张三 of the demo data: the letter bar, a colleague's card, my own e-mail and avatar, call details, a video call. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Native wrapper returned by sign-in; used both to seed rows and to query results.
     */
    private QihuaJni jni;
    private InformationActivity home;

    @Before
    public void setUp() throws Exception {
        jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        jni.DBExecSql("delete from qihua_call");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // Android lists the app's own task to it
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // For the whole test, the activity manager shadow reports this one task, with the home
        // screen as its top activity.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        home = open(InformationActivity.class, new Intent());
    }

    /** 王五's card, from the organisation tree (技术科). */
    private UserInforAcitvity card() throws InterruptedException {
        // Opens the contacts tab and waits for a department tree of exactly two rows before
        // tapping the second row.
        tap(home, R.id.home_tab_contacts);
        ListView tree = (ListView) home.findViewById(R.id.listview_group);
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
        ListView members = (ListView) home.findViewById(R.id.listview_group_user);
        for (int i = 0; i < 4 && row(members, "王五") < 0; i++) { // a refresh landing after the tap shows 办公室 again: tap again
            tree.performItemClick(null, 1, 1);
            // Each tap gets up to 300 idle(10) calls before it is retried, and there are at most
            // four taps before the final wait.
            for (int k = 0; k < 300 && row(members, "王五") < 0; k++) idle(10);
        }
        waitFor(() -> row(members, "王五") >= 0); // 技术科's members have replaced 办公室's
        // The position is looked up again at click time, because the member list may have been
        // rebuilt since the wait.
        members.performItemClick(null, row(members, "王五"), 0);
        return next(UserInforAcitvity.class);
    }

    /**
     * Returns the first adapter position whose freshly built row has a txtName text equal to name.
     * It returns -1 when no row matches or when no row has that view. Rows are built through
     * getView without a recycled view, so rows off screen are checked too.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName);
            if (t != null && name.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void theLetterBarJumpsToItsSurnames() throws Exception {
        // Each entry holds an account, a surname, its first letter and its full spelling. The loop
        // below writes these into the matching user rows before the list loads.
        String[][] spell = {{"zhangsan", "张", "Z", "zhangsan"}, {"lisi", "李", "L", "lisi"}, {"wangwu", "王", "W", "wangwu"}, {"zhaoliu", "赵", "Z", "zhaoliu"}};
        for (String[] u : spell) { // as the directory sync brings them
            jni.DBExecSql("update qihua_userinfo set surname = '" + u[1] + "', firstspell = '" + u[2] + "', FullSpell = '" + u[3] + "' where Account = '" + u[0] + "'");
        }
        for (int i = 10; i < 22; i++) { // colleagues after W, more than a screen holds
            // With i from 10 to 21, this adds user ids 910 to 921 and accounts zhou10 to zhou21,
            // all filed under Z.
            jni.DBExecSql("insert into qihua_userinfo(CompID,UserID,Account,Name,surname,firstspell,FullSpell) values(7," + (900 + i) + ",'zhou" + i + "','周" + i + "','周','Z','zhou" + i + "')");
        }
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView names = (ListView) home.findViewById(R.id.names_listview);
        // The four seeded colleagues plus the twelve added ones make at least 16 rows.
        waitFor(() -> names.getAdapter().getCount() >= 16);
        SideBar bar = (SideBar) home.findViewById(R.id.names_sidebar);
        // For n letters the bar is 10n + 6 pixels tall, so each letter gets a 10-pixel band.
        int h = 6 + 10 * bar.characters.size(); // ten pixels a letter
        // The bar is measured and laid out at exactly 40 by h, so the band arithmetic below
        // matches where the letters are drawn.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, h);
        bar.draw(new Canvas(Bitmap.createBitmap(40, h, Bitmap.Config.ARGB_8888))); // where each letter sits
        // Middle of W's band: letter index i gives y = 10i + 5. For example, index 5 gives 55.
        float y = 10 * bar.characters.indexOf("W") + 5;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, make a tap on that letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
        TextView title = (TextView) home.findViewById(R.id.sidebar_box_title);
        // The overlay title must show the letter that was touched.
        waitFor(() -> "W".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.names_box).getVisibility());
        waitFor(() -> "王五".equals(((TextView) names.getChildAt(0).findViewById(R.id.names_item_name)).getText().toString())); // W's first colleague tops the list
    }

    @Test
    public void theCardMailsCallsAndChats() throws Exception {
        jni.DBExecSql("update qihua_userinfo set Email = 'wangwu@demo.cn' where Account = 'wangwu'"); // as the directory sync brings it
        UserInforAcitvity card = card();
        card.findViewById(R.id.email).performClick();
        // The e-mail view starts an activity whose data is a mailto URI built from the address
        // seeded above.
        assertEquals("mailto:wangwu@demo.cn", shadowOf(card).getNextStartedActivity().getDataString());

        tap(card, R.id.imgphone0);
        // The phone icon opens a popup of dialling choices, and its list is read from the latest
        // popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) pop.getContentView().findViewById(R.id.lv_list);
        choices.performItemClick(null, 1, 1); // 手机拨打
        assertEquals("tel:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
        // Placing the phone call also writes a call row for the callee's account.
        waitFor(() -> "wangwu".equals(value("select calluser from qihua_call")));

        tap(card, R.id.imgphoneip0); // the network call
        TongHuaActivity call = next(TongHuaActivity.class);
        // The call screen shows the callee's display name.
        assertEquals("王五", ((TextView) call.findViewById(R.id.tonghua_layout_nameText1)).getText().toString());
        tap(call, R.id.tonghua_layout_ringOffBtn);
        // Waits until the call screen is finishing before going back to the card's chat button.
        waitFor(call::isFinishing);

        tap(card, R.id.btnSend);
        assertEquals("王五", ((TextView) next(ChatMessageAcivity.class).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void myEmailIsChangedAndMyAvatarOpensLarge() throws Exception {
        // Both icon file names are seeded, so the large one can be checked in the intent that is
        // started later.
        jni.DBExecSql("update qihua_userinfo set user_icon = 'zs.png', user_bigicon = 'zs-big.png' where Account = 'zhangsan'");
        tap(home, R.id.home_tab_set);
        tap(home, R.id.rl);
        PersonalInfoActivity me = next(PersonalInfoActivity.class);
        tap(me, R.id.ll_email);
        answerDialog(R.id.chatgroup_dialog_item_edit, "zhangsan@demo.cn", R.id.chatgroup_dialog_item_sureBtn);
        // The new address is checked twice: first in the database row, then in the profile's text
        // view.
        waitFor(() -> "zhangsan@demo.cn".equals(value("select Email from qihua_userinfo where Account = 'zhangsan'")));
        waitFor(() -> ((TextView) me.findViewById(R.id.personalinfo_layout_email)).getText().toString().equals("zhangsan@demo.cn"));

        tap(me, R.id.personalinfo_layout_icon);
        // Tapping the avatar starts an activity that carries the large icon name in its Url extra.
        assertEquals("zs-big.png", shadowOf(me).getNextStartedActivity().getStringExtra("Url"));
    }

    @Test
    public void callDetailsListTheCallsWithAColleague() throws Exception {
        jni.WriteCall("wangwu", "王五", "13800000003"); // a phone call placed from the card
        VoIPofMoreActivity log = open(VoIPofMoreActivity.class, new Intent());
        ListView list = (ListView) log.findViewById(R.id.callphone_listview);
        // Exactly one call row exists, because setUp emptied the table before WriteCall.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The tap goes to the right-hand image inside the first row, not to the row itself.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_rightImage));
        CallPhoneDetailsActivity details = next(CallPhoneDetailsActivity.class);
        assertEquals("王五", ((TextView) details.findViewById(R.id.callphoneDetails_layout_nameText)).getText().toString());
        ListView calls = (ListView) details.findViewById(R.id.recond_fragment_listview);
        // The details list holds one entry for that single call.
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);
    }

    @Test
    public void anOutgoingVideoCallConnects() throws Exception {
        // Camera and microphone access are both granted for the video call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1); // the surnames page
        ListView names = (ListView) home.findViewById(R.id.names_listview);
        waitFor(() -> names.getAdapter().getCount() >= 4);
        // Clicks every row whose name matches; one matching row starts one card activity.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            TextView t = (TextView) names.getAdapter().getView(i, null, names).findViewById(R.id.names_item_name);
            if (t != null && t.getText().toString().equals("王五")) names.performItemClick(null, i, i);
        }
        tap(next(UserInforAcitvity.class), R.id.btnSend);
        ChatMessageAcivity chat = next(ChatMessageAcivity.class);
        tap(chat, R.id.VideoCall);
        Dialog warn = ShadowDialog.getLatestDialog(); // on a slow network: "call anyway?"
        // The warning dialog may not appear, so its OK button is clicked only when such a dialog
        // is showing.
        if (warn != null && warn.isShowing() && warn.findViewById(R.id.alertDialog_ok) != null) warn.findViewById(R.id.alertDialog_ok).performClick();
        TongHuaActivity call = next(TongHuaActivity.class);
        TextView state = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        // The call counts as connected once the cause text shows an elapsed time as two-digit
        // hours, minutes and seconds, such as 00:00:03.
        waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);
        // The call row for the account records the video flag as "1".
        assertEquals("1", value("select videoflag from qihua_call where calluser = 'wangwu'"));
    }
}
