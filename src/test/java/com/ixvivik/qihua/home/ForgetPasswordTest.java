/*
 * Walks the forgotten-password path from the login screen. The mobile is entered, the SMS code
 * that smsCode returns for it is typed, and the new password is entered twice. Each step opens the
 * screen the previous step started. The path ends at MainActivity and then at the home screen on
 * its messages tab, with the new password stored by Save.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.login.LoginForgetpw;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.LoginForgetpwnext;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void aNewPasswordSetWithAnSmsCodeLogsIn() throws Exception {
        server(read("src/test/resources/home-server.sql"));
        tap(open(MainActivity.class, new Intent()), R.id.fragment_main_forgetPWText);
        LoginForgetpw phone = open(LoginForgetpw.class, started(LoginForgetpw.class));
        type(phone, R.id.fragment_main_telEdit, "13800000003");
        tap(phone, R.id.btnlogin);
        LoginForgetpwnext code = open(LoginForgetpwnext.class, started(LoginForgetpwnext.class));
        // The code is fetched for the same mobile that was typed two screens earlier.
        type(code, R.id.fragment_main_authCodeEdit, smsCode("13800000003"));
        tap(code, R.id.btnlogin);
        LoginForgetpwnew pw = open(LoginForgetpwnew.class, started(LoginForgetpwnew.class));
        type(pw, R.id.fragment_main_newPWEdit, "newpass88");
        // Both fields get the same value, so the confirmation matches the new password.
        type(pw, R.id.fragment_main_surePWEdit, "newpass88");
        tap(pw, R.id.btnlogin);
        open(MainActivity.class, started(MainActivity.class));
        InformationActivity home = open(InformationActivity.class, started(InformationActivity.class));
        assertEquals(0, home.getCurrentTabIndex());
        // The stored password must be the new one, which shows the reset also changed what login
        // keeps.
        assertEquals("newpass88", Save.getUserInforPw(RuntimeEnvironment.getApplication()));
    }
}
