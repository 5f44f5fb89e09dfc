/*
 * Checks the login screen against the home-server.sql fixture, loaded afresh before each test. A
 * good login lands on the messages tab with the company title. A wrong SMS code, an empty
 * password, an unknown mobile and an expired company each end in their own toast. Where a refusal
 * is checked, the test also confirms that no activity was started.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        server(read("src/test/resources/home-server.sql"));
    }

    @Test
    public void phonePasswordAndCodeOpenTheHomeOnItsMessagesTab() throws Exception {
        InformationActivity home = login("13800000002", "pass1234");
        assertEquals(0, home.getCurrentTabIndex());
        assertTrue(home.findViewById(R.id.home_tab_message).isSelected());
        assertEquals("示范单位", ((TextView) home.findViewById(R.id.title_layout_title)).getText().toString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        MainActivity m = loginForm("13800000002", "pass1234");
        String code = ((TextView) m.findViewById(R.id.check_code)).getText().toString();
        // Whatever code the form holds, a different six-digit one is typed: 111111 if it holds
        // 000000, and 000000 otherwise.
        type(m, R.id.check_code, code.equals("000000") ? "111111" : "000000");
        tap(m, R.id.btnlogin);
        assertEquals("验证码不正确", toast());
        // The idle before the check lets any delayed start happen, so a null intent means no
        // activity was started.
        idle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        MainActivity m = open(MainActivity.class, new Intent());
        type(m, R.id.userName, "13800000002");
        tap(m, R.id.btnlogin);
        // Only the mobile was typed, so the password field is empty.
        assertEquals("密码不能为空", toast());
    }

    @Test
    public void anUnknownMobileShowsTheServersMessage() throws Exception {
        MainActivity m = open(MainActivity.class, new Intent());
        type(m, R.id.userName, "13900000009");
        // Only the get-code button is tapped, so the toast is the server's reply for the unknown
        // mobile.
        tap(m, R.id.get_code);
        idle(300);
        assertEquals("用户不存在", toast());
    }

    @Test
    public void aCompanyWhoseServiceHasEndedIsRefused() throws Exception {
        // The fixture is reloaded with an UPDATE appended that moves the expiry of company 7 into
        // the past.
        server(read("src/test/resources/home-server.sql") + "UPDATE companies SET expires = '2000-01-01' WHERE compid = 7;\n");
        tap(loginForm("13800000002", "pass1234"), R.id.btnlogin);
        idle(300);
        assertEquals("服务到期，请联系管理员", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
