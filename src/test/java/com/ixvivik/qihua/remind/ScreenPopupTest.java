/*
 * Drives the popup shown over the reminder screen: unread reminders are presented first and unread
 * approval messages after them, with next, close and detail buttons. The tests seed unread rows
 * (SeeFlag 0) and open RemindActivity, which starts ScreenPopupActivity, then read the title,
 * summary and audio views after each tap. The second test checks that moving to the next reminder
 * stops a clip in progress and resets the audio views.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.utils.Constent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreenPopupTest {

    private static String text(ScreenPopupActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadRemindersThenApprovalsWithNextCloseAndDetail() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES('林二','交周报',0,'2026-12-16 07:00:00','lin',1,1)");
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES('徐三','订会议室',0,'2026-12-16 08:00:00','xu',1,1)");
        sql("INSERT INTO qihua_approvemsg(servtype,fromname,msgtime,ServID,State,Reason,SeeFlag) VALUES(1,'林二','2026-12-16 08:30:00',7,0,'请审核新闻',0)");
        sql("INSERT INTO qihua_approvemsg(servtype,fromname,msgtime,ServID,State,Reason,SeeFlag) VALUES(1,'徐三','2026-12-16 08:40:00',8,0,'请审核第二条',0)");

        open(RemindActivity.class, new Intent());
        // Opening the reminder screen is what starts the popup; the test then creates the popup
        // from that started intent.
        ScreenPopupActivity popup = open(ScreenPopupActivity.class, started(ScreenPopupActivity.class));
        assertEquals("您有2条新提醒", text(popup, R.id.notice_title));
        // The summary starts at the reminder with the later CreateTime, and next moves on to the
        // earlier one.
        assertEquals("订会议室", text(popup, R.id.notice_summary));
        tap(popup.findViewById(R.id.remind_next));
        assertEquals("交周报", text(popup, R.id.notice_summary));

        tap(popup.findViewById(R.id.close_popup));
        // Closing a reminder removes it from the count, and with one left the next button is
        // hidden.
        assertEquals("您有1条新提醒", text(popup, R.id.notice_title));
        assertEquals(View.GONE, popup.findViewById(R.id.remind_next).getVisibility());
        tap(popup.findViewById(R.id.close_popup));
        // Once no unread reminders remain, the popup switches to the two unread approvals.
        assertEquals("您有2条新审批事项", text(popup, R.id.notice_title));
        tap(popup.findViewById(R.id.close_popup));
        assertEquals(1, count("SELECT count(*) FROM qihua_approvemsg WHERE SeeFlag=0")); // a closed one stays closed after a reload
        // Of the two approvals, the one with the later msgtime was shown and closed first, so the
        // remaining one is 请审核新闻.
        assertEquals("您有1条新审批事项", text(popup, R.id.notice_title));
        assertEquals("请审核新闻", text(popup, R.id.notice_summary));

        tap(popup.findViewById(R.id.notice_detail_btn));
        // The detail button hands off to IntentSkipActivity with the flag approval.
        assertEquals("approval", started(IntentSkipActivity.class).getStringExtra("flag"));
    }

    @Test
    public void aPlayingClipStopsWhenTheNextReminderShows() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        ByteArrayOutputStream clip = new ByteArrayOutputStream(); // eight copies of the 1 s default sound
        for (int i = 0; i < 8; i++) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("remind_default_audio_3.0.mp3")) {
                clip.write(in.readAllBytes());
            }
        }
        new File(Constent.AUDIO_PATH).mkdirs();
        // The eight-copy clip is stored under the file name the second reminder refers to, so it
        // is still playing after the 2000 ms idle below.
        Files.write(new File(Constent.AUDIO_PATH, "v9.mp3").toPath(), clip.toByteArray());
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType,audioduration,audiofile) VALUES('林二','交季报',0,'2026-12-16 07:30:00','lin',2,1,3,'v3.mp3')");
        sql("INSERT INTO qihua_recvremind(SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType,audioduration,audiofile) VALUES('徐三','订房间',0,'2026-12-16 08:30:00','xu',2,1,9,'v9.mp3')");

        open(RemindActivity.class, new Intent());
        ScreenPopupActivity popup = open(ScreenPopupActivity.class, started(ScreenPopupActivity.class));
        // The reminder with the later CreateTime, whose audio file is v9.mp3, is shown first.
        assertEquals("订房间", text(popup, R.id.notice_summary));
        tap(popup.findViewById(R.id.audio_image));
        idle(2000);
        tap(popup.findViewById(R.id.remind_next));
        idle(1000);
        // After next, the summary shows the other reminder and its audioduration 3 appears as 3秒.
        // The progress bar is back at 0, so the earlier clip's progress did not carry over.
        assertEquals("交季报|3秒|0", text(popup, R.id.notice_summary) + "|" + text(popup, R.id.audio_duration)
                + "|" + ((ProgressBar) popup.findViewById(R.id.audio_progress)).getProgress());
    }
}
