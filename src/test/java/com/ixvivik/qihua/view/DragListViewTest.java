/*
 * Checks that DragListView reloads only when it is pulled further than its header. The telephone
 * notices screen opens on an empty list, and two notices are then written straight into the
 * database. A drag of one header height leaves the list at zero rows, while a drag of four header
 * heights reloads it.
 */
package com.ixvivik.qihua.view;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.telNotice.TelNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DragListView's pull to refresh, through the telephone notices' list (its load-more: RemindJobsTest's recipients list). */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    /**
     * Counts the rows of the wrapped adapter, leaving out the header and footer views that
     * HeaderViewListAdapter adds.
     */
    private static int rows(DragListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void onlyAPullPastTheHeaderReloadsTheTelNotices() throws Exception {
        QihuaJni jni = AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        TelNoticeActivity screen = Robolectric.buildActivity(TelNoticeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DragListView list = (DragListView) screen.findViewById(R.id.tel_notice_list);
        // The list was read before any notice existed, so it starts empty.
        assertEquals(0, rows(list));
        // A notice of each tab (received and sent) arrives after the list was read.
        jni.JNIDBExecSql("insert into qihua_telnotice(Subject,CreateTime,sendflag) values('停电通知','2026-01-05 08:00:00',0)");
        jni.JNIDBExecSql("insert into qihua_telnotice(Subject,CreateTime,sendflag) values('停电通知','2026-01-05 08:00:00',1)");
        // The header is 50 dp, turned into pixels: at density 1 that is 50 px, at density 2 it is
        // 100 px.
        float header = 50 * screen.getResources().getDisplayMetrics().density;

        // This pull is exactly one header tall, not past it, so no reload happens and the count
        // stays 0.
        AppRun.drag(list, 10, 10 + header);
        assertEquals(0, rows(list));

        AppRun.drag(list, 10, 10 + 4 * header);
        // Only one row appears: just the notice of the tab on show is listed, of the two inserted.
        assertEquals(1, rows(list));
    }
}
