/*
 * Signs in from the conference server fixture, joins a running conference from the meeting
 * history, and then ends the user's own meeting from another row of the same list. Both results
 * are read back through the native database wrapper: finished calls after hanging up, and meeting
 * end flags after ending. The call table is emptied first, so the later query of finished calls
 * sees only the call made here.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.uimore.MeetingofMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** As 韩梅 of conferences-server.sql: 李雷's running conference rings me when I join it from the history; then I end mine. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJoinTest {

    /**
     * Runs the query and joins the first two columns of every row, with one space after each pair.
     * For example, rows ('a','b') and ('c','d') give "ab cd ". The result handle is released after
     * the loop, and a query with no rows gives an empty string.
     */
    private static String rows(QihuaJni jni, String sql) {
        long h = jni.DBExecSql(sql);
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < jni.DBGetRecordCount(h); i++) r.append(jni.DBGetStrValue(h, i, 0)).append(jni.DBGetStrValue(h, i, 1)).append(' ');
        jni.DBRelease(h);
        return r.toString();
    }

    @Test
    public void aColleaguesConferenceIsJoinedAndMineEnded() throws Exception {
        QihuaJni jni = signIn("src/test/resources/conferences-server.sql", "13700000001", 31);
        jni.DBExecSql("delete from qihua_call");
        // Grants microphone access to the application before any call screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

        MeetingofMoreActivity history = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.meeting_fragment_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // a header row, 部门晨会 (mine), 需求评审
        // Position 2 is the second meeting row after the header. It is the conference the later
        // assertion expects among the finished calls.
        list.performItemClick(null, 2, 2);
        TongHuaActivity call = next(TongHuaActivity.class); // the conference calls me
        tap(call, R.id.tonghua_layout_VoiceBtn);
        tap(call, R.id.tonghua_layout_ringOffBtn);
        waitFor(call::isFinishing);
        assertEquals("31234567需求评审 ", rows(jni, "select calluser, callname from qihua_call where status = 0"));

        // Position 1 is the user's own meeting. The activity this click starts is taken from the
        // application's next started intent and built with setup, so that its footer button can be
        // tapped.
        list.performItemClick(null, 1, 1);
        MeettingStarting mine = Robolectric.buildActivity(MeettingStarting.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        tap(mine, R.id.btnFooter);
        assertEquals("需求评审0 部门晨会1 ", rows(jni, "select Subject, EndFlag from qihua_meeting order by ID"));
    }
}
