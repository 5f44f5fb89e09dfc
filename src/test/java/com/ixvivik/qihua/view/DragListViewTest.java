package com.ixvivik.qihua.view;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.telNotice.FsfwActivity;
import com.ixvivik.qihua.telNotice.TelNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DragListView's refresh and load-more callbacks, through the screens' lists. */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    private static int rows(DragListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void onlyAPullPastTheHeaderReloadsTheTelNotices() throws Exception {
        QihuaJni jni = AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        TelNoticeActivity screen = Robolectric.buildActivity(TelNoticeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DragListView list = (DragListView) screen.findViewById(R.id.tel_notice_list);
        assertEquals(0, rows(list));
        // A notice of each tab (received and sent) arrives after the list was read.
        jni.JNIDBExecSql("insert into qihua_telnotice(Subject,CreateTime,sendflag) values('停电通知','2026-01-05 08:00:00',0)");
        jni.JNIDBExecSql("insert into qihua_telnotice(Subject,CreateTime,sendflag) values('停电通知','2026-01-05 08:00:00',1)");
        float header = 50 * screen.getResources().getDisplayMetrics().density;

        AppRun.drag(list, 10, 10 + header);
        assertEquals(0, rows(list));

        AppRun.drag(list, 10, 10 + 4 * header);
        assertEquals(1, rows(list));
    }

    /** Lets the screen's worker thread and the main looper run until the list has n rows (at most 3 s). */
    private static void waitForRows(DragListView list, int n) throws InterruptedException {
        for (int i = 0; i < 300 && rows(list) != n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theFooterLoadsTheNextPageOfRecipients() throws InterruptedException {
        QihuaJni jni = AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        StringBuilder accounts = new StringBuilder();
        for (int i = 1; i <= 22; i++) {
            jni.JNIDBExecSql("insert into qihua_userinfo(CompID,UserID,Account,Name) values(7," + (1000 + i) + ",'u" + i + "','用户" + i + "')");
            accounts.append(",u").append(i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FsfwActivity.class).putExtra("recvUsers", accounts.substring(1));
        FsfwActivity screen = Robolectric.buildActivity(FsfwActivity.class, intent).setup().get();
        DragListView list = (DragListView) screen.findViewById(R.id.fsfw_list);
        waitForRows(list, 20);
        assertEquals(20, rows(list));
        // The user scrolls to the last recipient, above the footer.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(list.getChildCount() - 1).performClick();
        waitForRows(list, 22);

        assertEquals(22, rows(list));
        // The last page turned load-more off.
        assertEquals(0, list.getFooterViewsCount());
    }
}
