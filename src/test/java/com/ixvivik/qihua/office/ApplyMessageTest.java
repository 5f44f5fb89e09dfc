/*
 * Checks that deleting one of two replies on an application removes only that reply, both from the
 * qihua_flowtext table and from the reply list. The flow row with ID 50 is inserted directly, the
 * page is opened on it, two replies are sent in order, and the second row's delete button is
 * confirmed.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyMessageTest {

    @Test
    public void theSecondOfTwoMessagesOnAnApplicationIsDeleted() throws Exception {
        signIn("src/test/resources/office-server.sql", "13800000001", 7);
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,reason) VALUES(50,900,'李四','2026-12-16 08:00:00',1,102,'去机场接客')");
        ApplyMessageActivity page = open(ApplyMessageActivity.class, new Intent().putExtra("flowID", 50));
        for (String text : new String[] {"几点出发", "改到十点"}) {
            ((TextView) page.findViewById(R.id.reply_content)).setText(text);
            slowTap(page, R.id.reply_send);
            idle(300);
        }
        ListView list = page.findViewById(R.id.reply_list);
        // Adapter positions count header views first, so the second reply sits at headers + 1;
        // getView builds that row so its delete button can be clicked.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.delete_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("几点出发", value("SELECT group_concat(content) FROM qihua_flowtext WHERE msgID=50"));
        // The adapter's count includes headers and footers, so one reply left gives headers +
        // footers + 1.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount() + 1, list.getAdapter().getCount());
    }
}
