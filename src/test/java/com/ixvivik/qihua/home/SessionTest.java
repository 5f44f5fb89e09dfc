/*
 * Checks that starting the app again after a login reaches the home screen and signs in once more.
 * The test logs in, marks the app as already used, and reloads the fixture so the native side
 * starts afresh. It then taps through the start page to MainActivity and the home screen.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void startingAgainWhileLoggedInOpensTheHome() throws Exception {
        server(read("src/test/resources/home-server.sql"));
        login("13800000002", "pass1234");
        // isUseAlready is saved so the start page is entered as it would be by a returning user.
        new SharedUtil(RuntimeEnvironment.getApplication()).saveBooleanValue("isUseAlready", true);
        server(read("src/test/resources/home-server.sql")); // the process ends: the native side starts afresh

        StartPageActivity start = open(StartPageActivity.class, new Intent());
        tap(start, R.id.activity_splish_img);
        open(MainActivity.class, started(MainActivity.class));
        InformationActivity home = open(InformationActivity.class, started(InformationActivity.class));
        // signed in again with the saved mobile, password and company
        until(() -> QihuaJni.getInstance(null).GetUserID() == 102);
        assertEquals(102, QihuaJni.getInstance(null).GetUserID());
        assertEquals(0, home.getCurrentTabIndex());
    }
}
