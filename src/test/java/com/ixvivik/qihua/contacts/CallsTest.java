/*
 * Drives the call screens as the signed-in demo user against the demo server data. Each test
 * starts from an emptied qihua_call table, with the microphone permission granted. Outgoing calls
 * start from the dial pad or straight from a TongHuaActivity built with a "calling" extra, and
 * incoming calls are injected through the JNI message hook. Results are read from views, from the
 * ring-tone player read by reflection, and from the call-log row that log queries with SQL and
 * packs into one string.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.uimore.VoIPofMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Network calls as 张三 of the demo data: from the dial tab, to someone unknown, and incoming ones answered or rejected. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Set in setUp before each test, and used by log for its queries and by the tests to inject
     * messages.
     */
    private QihuaJni jni;

    @Before
    public void setUp() throws Exception {
        jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        // Emptied so that log finds only rows made by the running test and the one-row list counts
        // below start from nothing.
        jni.DBExecSql("delete from qihua_call");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO); // the microphone
    }

    /**
     * Concatenates Outcall, status and SeeFlag of the first matching call-log row. For example
     * "121" traces as Outcall 1, status 2, SeeFlag 1. It returns "" when no row matches, which the
     * delete check relies on. The result handle is released after the values are read.
     */
    private String log(String calluser) {
        long h = jni.DBExecSql("select Outcall, status, SeeFlag from qihua_call where calluser = '" + calluser + "'");
        String r = jni.DBGetRecordCount(h) == 0 ? "" : jni.DBGetStrValue(h, 0, 0) + jni.DBGetStrValue(h, 0, 1) + jni.DBGetStrValue(h, 0, 2);
        jni.DBRelease(h);
        return r;
    }

    /**
     * Builds a fresh row view for the position by passing a null convertView, so it shows what the
     * adapter renders now. It returns true only when the view exists, is visible and its text
     * matches exactly.
     */
    private static boolean shows(ListView list, int position, int id, String text) {
        TextView v = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE && v.getText().toString().equals(text);
    }

    @Test
    public void aNetworkCallFromTheDialPadConnectsAndGoesIntoTheCallLog() throws Exception {
        // setup runs the activity through create, start and resume, so its tabs and dial pad exist
        // before they are tapped.
        ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class).setup();
        InformationActivity home = c.get();
        tap(home, R.id.home_tab_call);
        tap(home, R.id.slidingdrawer_image);
        int[] keys = {R.id.bohaoban_layout_btn_0, R.id.bohaoban_layout_btn_1, R.id.bohaoban_layout_btn_2, R.id.bohaoban_layout_btn_3,
                R.id.bohaoban_layout_btn_4, R.id.bohaoban_layout_btn_5, R.id.bohaoban_layout_btn_6, R.id.bohaoban_layout_btn_7,
                R.id.bohaoban_layout_btn_8, R.id.bohaoban_layout_btn_9};
        // Each digit picks its key by its offset from '0'; for example '3' - '0' = 3 selects
        // btn_3.
        for (char d : "13800000003".toCharArray()) {
            tap(home, keys[d - '0']);
        }
        tap(home, R.id.bohaoban_layout_networkTelBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick(); // the slow-network warning
        TongHuaActivity call = next(TongHuaActivity.class);
        // The ring is awaited first and the timer second, so the test sees ringing before it sees
        // the call answered.
        waitFor(() -> ring(call) != null); // the callee's phone rings
        TextView state = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d")); // picked up: the call timer runs
        assertNull(ring(call)); // and the ring stops
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);
        // The row is stored under the account wangwu although a number was dialled, and it reads
        // Outcall 1, status 0, SeeFlag 1.
        assertEquals("101", log("wangwu"));

        ((TextView) home.findViewById(R.id.bohaoban_layout_barRel_editText)).setText(""); // the list is filtered by the number typed
        tap(home, R.id.home_tab_message); // back to the dial tab
        tap(home, R.id.home_tab_call);
        ListView list = (ListView) home.findViewById(R.id.callphone_fragment_listview);
        // There is exactly one row because setUp emptied the table and this test made one call.
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_nameText);
        assertEquals("王五 (1)", name.getText().toString());
    }

    @Test
    public void aRunningConferenceIsCalledAtItsNumber() throws Exception {
        // A conference with EndFlag 0 whose ConfTermId is the number dialled below; reaching it
        // starts the call timer.
        jni.DBExecSql("insert into qihua_meeting(ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndFlag)"
                + " values(1,'lisi','周例会','123456','7123456','2026-12-17 09:00:00',0)");
        // The screen is built directly with the number in the "calling" extra, which skips the
        // dial pad.
        TongHuaActivity call = Robolectric.buildActivity(TongHuaActivity.class,
                new Intent().putExtra("calling", "7123456")).setup().get();
        TextView state = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d")); // in the conference
    }

    @Test
    public void aNumberOutsideTheDirectoryCannotBeReachedAndStaysUntilHungUp() throws Exception {
        TongHuaActivity call = Robolectric.buildActivity(TongHuaActivity.class,
                new Intent().putExtra("calling", "02088889999")).setup().get();
        waitFor(() -> "对方不在线，呼叫失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast alone does not close the screen; only the hang-up tap below does.
        assertTrue(!call.isFinishing());
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);
        // Traces as Outcall 1, status 2, SeeFlag 1; its status differs from the connected call's
        // 0.
        assertEquals("121", log("02088889999")); // outgoing, not connected
    }

    /** The incoming call's ring tone, while one plays. */
    private static MediaPlayer ring(TongHuaActivity call) {
        // Reads the private mPlayer field by reflection, so it returns null whenever the activity
        // holds no player, as asserted after answering.
        return ReflectionHelpers.getField(call, "mPlayer");
    }

    @Test
    public void anIncomingCallIsAnsweredAndAnotherRejected() throws Exception {
        // The injected message opens the incoming-call screen, which names the caller.
        jni.HanderRecvMsg(100101, 0, 77, "wangwu", "0", "");
        TongHuaActivity call = next(TongHuaActivity.class);
        assertEquals("王五", ((TextView) call.findViewById(R.id.tonghua_layout_nameText1)).getText().toString());
        // Copied into a local that is never reassigned, because call is reassigned further down
        // and a lambda needs an effectively final variable.
        TongHuaActivity ringing = call;
        waitFor(() -> ring(ringing) != null && ring(ringing).isPlaying());
        idle(3000); // the ring tone lasts two seconds and starts over until the call is answered
        assertTrue(ring(call).isPlaying());
        tap(call, R.id.tonghua_layout_VoiceBtn);
        // Answering drops the player, so the reflected field is null right away.
        assertNull(ring(call));
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);
        // Traces as Outcall 0 for an incoming call, status 0, SeeFlag 1.
        assertEquals("001", log("wangwu"));

        jni.HanderRecvMsg(100101, 0, 78, "lisi", "1", "");
        call = next(TongHuaActivity.class);
        // The hang-up button rejects the still-ringing call; the ring-off button is the one used
        // once a call is running.
        tap(call, R.id.tonghua_layout_hangupBtn);
        waitFor(call::isFinishing);
        // Traces as Outcall 0, status 3, SeeFlag 0, and the unseen flag is what the badge below
        // counts.
        assertEquals("030", log("lisi")); // rejected, counted as unseen
        InformationActivity home = open(InformationActivity.class, new Intent()); // the call row of the messages counts it
        ListView list = (ListView) home.findViewById(R.id.listview);
        int row = -1;
        // Scans every row and keeps the last one named 通话记录. row stays -1 if there is none, and
        // the next check expects a row to be found.
        for (int i = 0; i < list.getCount(); i++) if (shows(list, i, R.id.txtName, "通话记录")) row = i;
        assertTrue(shows(list, row, R.id.redNew, "1"));
        // Clicking the row opens the call log screen, and a freshly built row view must then hide
        // the badge.
        list.performItemClick(null, row, row);
        started(VoIPofMoreActivity.class);
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list).findViewById(R.id.redNew).getVisibility());
    }

    @Test
    public void inCallControlsAndTheCallLogScreen() throws Exception {
        // This number is stored under the account zhaoliu, which the final log check looks up.
        TongHuaActivity call = Robolectric.buildActivity(TongHuaActivity.class,
                new Intent().putExtra("calling", "13800000004")).setup().get();
        TextView state = (TextView) call.findViewById(R.id.tonghua_layout_causeText);
        waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        android.media.AudioManager audio = (android.media.AudioManager) call.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The starting state is saved and the check asserts only that the tap flips it, so it
        // holds whichever way the speaker starts.
        boolean speaker = audio.isSpeakerphoneOn();
        tap(call, R.id.tonghua_bohao_layout_HFImage);
        assertTrue(speaker != audio.isSpeakerphoneOn());
        ImageView mute = (ImageView) call.findViewById(R.id.tonghua_bohao_layout_muteImage);
        tap(mute);
        // Compares the resource the mute icon was created from: the selected icon while muted, the
        // normal one after the second tap.
        assertEquals(R.drawable.callphone_jy_sel, shadowOf(mute.getDrawable()).getCreatedFromResId());
        tap(mute); // and on again
        assertEquals(R.drawable.callphone_jy_nor, shadowOf(mute.getDrawable()).getCreatedFromResId());
        View video = call.findViewById(R.id.llRemoteView);
        tap(call, R.id.tonghua_bohao_layout_videoLinear); // the other side allows the video
        assertEquals(View.VISIBLE, video.getVisibility());
        // While video is on, the video button shows its disable icon.
        assertEquals(R.drawable.callphone_video_dis, shadowOf(((ImageView) call.findViewById(R.id.tonghua_bohao_layout_videoImage)).getDrawable()).getCreatedFromResId());
        tap(call, R.id.tonghua_bohao_layout_videoLinear); // and off again
        assertEquals(View.GONE, video.getVisibility());
        // The injected message opens a dialog, and answerDialog presses its confirm button, which
        // shows the remote view again.
        jni.HanderRecvMsg(100110, 0, 0, "", "", ""); // the other side asks for video
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answerDialog(0, null, R.id.tonghua_logout_dialog_item_sureBtn);
        assertEquals(View.VISIBLE, video.getVisibility());
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);

        VoIPofMoreActivity log = open(VoIPofMoreActivity.class, new Intent());
        ListView list = (ListView) log.findViewById(R.id.callphone_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // performLongClick returns true only when a listener handled it; here it opens the delete
        // dialog.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_root1).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick(); // delete it
        waitFor(() -> list.getAdapter().getCount() == 0);
        // An empty result shows that deleting from the screen also removed the table row.
        assertEquals("", log("zhaoliu"));
    }
}
