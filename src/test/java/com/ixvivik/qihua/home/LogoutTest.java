/*
 * Logs in before each test, then ends the session in three ways and checks that MainActivity is
 * started each time. The first way is the settings exit button and its confirmation, and the other
 * two are events raised with HanderRecvMsg. Settings exit marks the intent with isLock, while the
 * events mark it with isLogOut and show their own toast. Where checked, the login flag in Save
 * must be cleared.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private InformationActivity home;

    @Before
    public void setUp() throws Exception {
        server(read("src/test/resources/home-server.sql"));
        home = login("13800000002", "pass1234");
    }

    @Test
    public void logOutFromSettingsEndsOnTheLoginScreen() throws Exception {
        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_layout_exitBtn);
        // The confirmation is the latest dialog after the exit tap, and its OK button is pressed
        // directly.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alertDialog_ok).performClick();
        Intent in = started(MainActivity.class);
        assertTrue(in.getBooleanExtra("isLock", false));
        assertFalse(Save.isLogged(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loggedInElsewhereEndsOnTheLoginScreenWithItsToast() throws Exception {
        // The event carries no data, so all other arguments are zero or empty.
        QihuaJni.getInstance(null).HanderRecvMsg(100005, 0, 0, "", "", "");
        assertTrue(started(MainActivity.class).getBooleanExtra("isLogOut", false));
        assertEquals("您的账号在其他设备上登录!", toast());
        assertFalse(Save.isLogged(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void removedByTheAdministratorEndsOnTheLoginScreenWithItsToast() throws Exception {
        QihuaJni.getInstance(null).HanderRecvMsg(100007, 0, 0, "", "", "");
        assertTrue(started(MainActivity.class).getBooleanExtra("isLogOut", false));
        // This case checks only the intent flag and the toast.
        assertEquals("您的账号已经被管理员删除,请及时联系管理员!", toast());
    }
}
