/*
 * Signs in from the refresh fixture and checks two results of the synced directory. First, a
 * directory-change message from the server leaves the call log rows intact. Second, the names page
 * groups colleagues under their surname letters, in order. Call log counts come from the call
 * tab's list adapter, reached by switching tabs.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The directory as the server syncs it (contacts/refresh-server.sql, 张三): a refresh keeps my call log, and the names page sorts by surname. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySyncTest {
    private QihuaJni jni;
    private InformationActivity home;

    @Before
    public void start() throws Exception {
        jni = com.ixvivik.qihua.AppRun.signIn("src/test/resources/contacts/refresh-server.sql", "13800000001", 7);
        home = Robolectric.buildActivity(InformationActivity.class).setup().get();
    }

    /**
     * Switches to the message tab and then to the call tab, so the call list is shown again.
     * Returns its row count, or 0 while no adapter is set.
     */
    private static int calls(InformationActivity home) throws Exception {
        tap(home, R.id.home_tab_message);
        tap(home, R.id.home_tab_call);
        ListView log = (ListView) home.findViewById(R.id.callphone_fragment_listview);
        return log.getAdapter() == null ? 0 : log.getAdapter().getCount();
    }

    @Test
    public void aDirectoryRefreshKeepsTheCallLog() throws Exception {
        jni.WriteCall("lisi", "李四", "13800000002"); // a call since sign-in, beside the one the server kept
        // An exception while tapping counts as not yet, so the wait goes on until two rows show.
        waitFor(() -> { try { return calls(home) == 2; } catch (Exception e) { return false; } });
        tap(home, R.id.home_tab_contacts);
        jni.HanderRecvMsg(200003, 9, 0, "", "", ""); // the server's word that the directory changed
        // One hundred rounds of running the main looper, each followed by a 10 ms sleep, give the
        // refresh time to land before the rows are counted.
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals(2, calls(home));
    }

    @Test
    public void theNamesPageListsColleaguesUnderTheirSurnameLetters() throws Exception {
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView names = (ListView) home.findViewById(R.id.names_listview);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() >= 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            View row = names.getAdapter().getView(i, null, names);
            TextView letter = row.findViewById(R.id.names_item_character), name = row.findViewById(R.id.names_item_name);
            // A letter is added only where its view is visible. The expected string shows each
            // letter once, with both Z names under a single Z.
            if (letter != null && letter.getVisibility() == View.VISIBLE) shown.append(letter.getText()).append(' ');
            if (name != null) shown.append(name.getText()).append(' ');
        }
        assertEquals("L 李四 W 王五 Z 张三 赵六 ", shown.toString());
    }
}
