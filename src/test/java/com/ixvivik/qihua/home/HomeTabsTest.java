/*
 * Logs into the home screen before each test, then checks switching between the bottom tabs and
 * the count on the unread badge. The fixture is reloaded and the home field replaced in setUp, so
 * the tests share no screen.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * The home screen opened by setUp, replaced before each test.
     */
    private InformationActivity home;

    @Before
    public void setUp() throws Exception {
        server(read("src/test/resources/home-server.sql"));
        home = login("13800000002", "pass1234");
    }

    @Test
    public void theTabsSwitch() throws Exception {
        // Each tab is checked through a view that only it shows; the contacts tab has index 1 and
        // the messages tab index 0.
        tap(home, R.id.home_tab_contacts);
        assertEquals(1, home.getCurrentTabIndex());
        assertTrue(shown(home, R.id.searchEdit));
        tap(home, R.id.home_tab_call);
        assertTrue(shown(home, R.id.callphone_fragment_listview));
        tap(home, R.id.home_tab_set);
        assertTrue(shown(home, R.id.set_layout_exitBtn));
        tap(home, R.id.home_tab_message);
        assertEquals(0, home.getCurrentTabIndex());
        // Returning to messages must hide the settings exit button again.
        assertTrue(!shown(home, R.id.set_layout_exitBtn));
    }

    @Test
    public void theBadgeCountsUnreadMessages() throws Exception {
        QihuaJni jni = QihuaJni.getInstance(null);
        // two messages from wangwu, as the server stores them before it reports them
        String sql = "INSERT INTO qihua_message(totype,touser,fromuser,account,content,seeflag,crtime,issend)"
                + " VALUES(0,'lisi','wangwu','wangwu','hello',0,'2026-12-16 09:00:00',0)";
        // Each insert is followed by its own event, so two unread rows with seeflag 0 exist and
        // the badge must show 2, not 1.
        jni.DBExecSql(sql);
        jni.HanderRecvMsg(100203, 0, 0, "wangwu", "", "");
        jni.DBExecSql(sql);
        jni.HanderRecvMsg(100203, 0, 0, "wangwu", "", "");
        TextView badge = (TextView) home.findViewById(R.id.home_unread);
        // The badge text is awaited first, and only then is the badge checked for visibility.
        until(() -> badge.getText().toString().equals("2"));
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());
    }
}
