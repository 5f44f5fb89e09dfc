/*
 * Puts one unread notice of type 1 into the database and opens the notices screen. It then drags
 * the unread badge away and expects no unread notices of that type to remain.
 */
package com.ixvivik.qihua.view;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WaterDrop's drag-complete, through the notices screen's unread badge. */
@RunWith(RobolectricTestRunner.class)
public class WaterDropTest {

    @Test
    public void draggingTheBadgeAwayMarksTheNoticesRead() throws Exception {
        // The insert runs on the object signIn returns, before the screen opens, so the badge has
        // an unread notice to show.
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7).JNIDBExecSql("insert into qihua_noticeinfo(Type,Subject,CreateTime) values('1','放假通知','2026-01-05 08:00:00')");
        MessageofMoreActivity screen = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WaterDrop badge = (WaterDrop) screen.findViewById(R.id.qihua_my_phone_list_leftRed);
        // Pixels per dp on this display, used to size the drag.
        float dp = screen.getResources().getDisplayMetrics().density;

        // The drag runs 100 dp down from y 10, for example 10 to 110 px at density 1, far enough
        // to complete the drag.
        AppRun.drag(badge, 10, 10 + 100 * dp);
        // Zero unread of type 1 means the drag marked the notice read in the database.
        assertEquals(0, QIhuaAPP.getInstance().dbSevice().getNoticeNoReadCountByType(1));
    }
}
