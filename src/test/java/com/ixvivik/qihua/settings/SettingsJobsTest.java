/*
 * Drives the settings screens with the AppRun helpers and checks the database or stored preference
 * after each step. The first test opens the assistant screen from the settings tab and confirms
 * its two clearing dialogs in turn. After the first it checks that the call table is empty while
 * the meeting table still has its row, and after the second that the meeting table is empty. The
 * second test signs in through the login screen, waits for the PC banner, and opens the PC screen
 * from it. It then checks that tapping the mute checkbox flips the saved client state.
 */
package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.AssistActivity;
import com.ixvivik.qihua.ui.ClientLoginSettingActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Clearing call and meeting records; the PC-mute screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void callAndMeetingRecordsAreCleared() throws Exception {
        signIn("src/test/resources/settings-server.sql", "13800000002", 7);
        InformationActivity home = open(InformationActivity.class, new Intent());
        // One row goes into each table so the first clear can be shown to leave the other table
        // alone.
        sql("INSERT INTO qihua_call(calluser) VALUES('zhangsan')");
        sql("INSERT INTO qihua_meeting(Creator,Subject) VALUES('zhangsan','周会')");
        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_layout_assistRel);
        AssistActivity assist = next(AssistActivity.class);
        tap(assist, R.id.assist_layout_callRel);
        // The clear only runs once the dialog's OK button is pressed, so the test presses it on
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        // Gives the clearing work 100 ms to finish before the counts are read.
        idle(100);
        assertEquals(0, count("SELECT count(*) FROM qihua_call"));
        // The meeting row is still there, so the call clear touched only the call table.
        assertEquals(1, count("SELECT count(*) FROM qihua_meeting"));
        tap(assist, R.id.assist_layout_meetingRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(100);
        assertEquals(0, count("SELECT count(*) FROM qihua_meeting"));
    }

    @Test
    public void thePcBannerOpensThePcMuteScreen() throws Exception {
        server(read("src/test/resources/settings-server.sql"));
        InformationActivity home = login("13800000002", "pass1234");
        // The banner is shown some time after login, so the test polls for it rather than tapping
        // at once.
        until(() -> home.findViewById(R.id.client_login_root) != null && home.findViewById(R.id.client_login_root).isShown());
        tap(home, R.id.client_login_root);
        ClientLoginSettingActivity pc = next(ClientLoginSettingActivity.class);
        CheckBox mute = pc.findViewById(R.id.pc_voice_icon_state);
        // The state is read before the click, so the test holds whichever value it starts from.
        boolean before = Save.getClientState(RuntimeEnvironment.getApplication());
        mute.performClick();
        assertEquals(!before, Save.getClientState(RuntimeEnvironment.getApplication()));
    }
}
