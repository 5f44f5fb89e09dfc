/*
 * Checks, under Robolectric, that a long press on a received reminder followed by the confirm
 * dialog does two things: it marks only that reminder Deleted in the database and drops its row
 * from the list on screen. Two received reminders are seeded through SQL before the reminder
 * screen opens, so the list starts with exactly two data rows.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReminderDeleteTest {

    @Test
    public void aReceivedReminderIsDeletedByALongPressOnItsRow() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,RecvUsers,NotifyMethod,RemindType) VALUES('林二','交周报',1,'2026-12-16 07:00:00','lin','chen',1,1)");
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,RecvUsers,NotifyMethod,RemindType) VALUES('徐三','订会议室',1,'2026-12-16 08:00:00','xu','chen',1,1)");
        // The list reads the default reminder sound's length where a run left that file (tests share the host's folder): the phone plays it.
        String sound = RemindManager.getDefaultAudioPath();
        // Robolectric's ShadowMediaPlayer plays only sources it has media info for. The same file
        // is therefore registered both as a file Uri and as a plain path, each with a 3000 ms
        // length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(sound))), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RemindActivity inbox = open(RemindActivity.class, new Intent());
        ListView list = null; // the received page's list, the one on screen (the sent page's empty list is hidden)
        ViewGroup pager = (ViewGroup) inbox.findViewById(R.id.remind_pager);
        // The pager holds one page per list, and only the received page's list is visible, so the
        // visible match is the one kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View l = pager.getChildAt(i).findViewById(R.id.remind_list);
            if (l != null && l.getVisibility() == View.VISIBLE) list = (ListView) l;
        }
        // Adapter positions count header views first, so the first data row sits at the header
        // count. With two reminders, the adapter count less footers is first + 2.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals(first + 2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The reminder with the later CreateTime is expected at the top, so the list runs newest
        // first.
        assertEquals("订会议室", ((TextView) row.findViewById(R.id.remind_content)).getText().toString());
        row.performLongClick(); // the row, not the list, holds the long press
        confirm();
        // Only the pressed reminder is flagged, the other keeps Deleted unset, and the list loses
        // exactly one row.
        assertEquals(1, count("SELECT count(*) FROM qihua_recvremind WHERE Subject='订会议室' AND Deleted=1"));
        assertEquals(0, count("SELECT count(*) FROM qihua_recvremind WHERE Subject='交周报' AND Deleted=1"));
        assertEquals(first + 1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
