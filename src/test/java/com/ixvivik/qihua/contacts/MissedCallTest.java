/*
 * Replays an incoming call and its cancellation through the native wrapper's message handler. It
 * then checks the unread missed-call count and the call tab's list entry. The native connection is
 * released and initialised again before sign-in, and the call table is emptied, so the single row
 * is the one made here.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call the caller gives up before I answer (100102) is a missed call, unread, in the dial tab. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

    @Test
    public void aCallTheCallerCancelsIsListedAsMissed() throws Exception {
        QihuaJni.getInstance(null).releaseJniConnect();
        QihuaJni.InitJni(RuntimeEnvironment.getApplication());
        QihuaJni jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        jni.DBExecSql("delete from qihua_call");
        InformationActivity home = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // An incoming call from the account, which opens the call screen. The cancellation below
        // passes the same third argument, 77.
        jni.HanderRecvMsg(100101, 0, 77, "wangwu", "0", "");
        TongHuaActivity call = next(TongHuaActivity.class);
        jni.HanderRecvMsg(100102, 0, 77, "", "", "");
        waitFor(call::isFinishing);
        assertEquals(1, jni.UnReadCallTimes());

        tap(home, R.id.home_tab_call);
        ListView list = (ListView) home.findViewById(R.id.callphone_fragment_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row text is the display name with " (1)" appended.
        assertEquals("王五 (1)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.callphone_item_nameText)).getText().toString());
    }
}
