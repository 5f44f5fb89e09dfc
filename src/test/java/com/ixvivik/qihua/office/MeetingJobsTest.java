/*
 * Exercises the meeting notice and minutes lists and the member showcase under Robolectric, with
 * user 101 signed in before each test. Rows are written straight into qihua_noticeinfo and
 * qihua_confsummary, the screens are driven through their list rows and buttons, and results are
 * read back from the tables or the lists' adapters. The right-hand lists, reached through the
 * wofachude tab, hold what the user sent, and the left-hand lists hold what reached the user.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Meeting notices, minutes and the member showcase from the screens 张三 (101) reaches, on office-server.sql. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    @Before
    public void start() throws Exception {
        signIn("src/test/resources/office-server.sql", "13800000001", 7);
    }

    /** 张三's meeting notice 周例会 to 李四 and 王五; sendStatus 1: its send failed. */
    private static void myMeeting(int sendStatus) {
        // Notice 70 with ServID 800, marked as sent by the user (SendFlag '1'), with a start time
        // far in the future; sendStatus is written into the row as a quoted string.
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,Summary,SendFlag,SendStatus,Revoke,Senduser,sendname,CreateTime,recvusers,startTime,place)"
                + " VALUES(70,800,'2',1,'周例会','总结本周工作','1','" + sendStatus + "','0','zhangsan','张三','2026-12-16 07:00:00','102,103','2099-12-18 09:00:00','三楼会议室')");
    }

    /** The row at position of the list id on the page of a that holds it. */
    private static View row(Activity a, int id, int position) {
        ListView list = a.findViewById(id);
        // getView takes adapter positions, which count header views first, so position is shifted
        // by the header count; the row is built fresh with no view to reuse.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void aFailedMeetingNoticeIsResentFromItsRowThenRevoked() throws Exception {
        myMeeting(1);
        MeetingNoticeActivity notices = open(MeetingNoticeActivity.class, new Intent());
        // Switches to the sent list before its first row is read.
        slowTap(notices, R.id.wofachude);
        idle(300);
        // On a notice whose send failed, the row's image_color button resends it, and afterwards
        // SendStatus and Revoke read 0|0. The second tap on the same button, now on a sent notice,
        // asks for confirmation and revokes it.
        row(notices, R.id.lv_message_right, 0).findViewById(R.id.image_color).performClick();
        idle(300);
        assertEquals("0|0", value("SELECT SendStatus||'|'||Revoke FROM qihua_noticeinfo WHERE ID=70"));
        row(notices, R.id.lv_message_right, 0).findViewById(R.id.image_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("1", value("SELECT Revoke FROM qihua_noticeinfo WHERE ID=70"));
    }

    @Test
    public void aNoticeArrivingWhileADeleteIsAskedIsNotDeletedInstead() throws Exception {
        // A received notice 71, already seen, is the one long-pressed for deletion.
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,SendFlag,SendStatus,SeeFlag,Senduser,sendname,CreateTime,recvusers)"
                + " VALUES(71,801,'2',1,'年终总结会','0','0','1','lisi','李四','2026-12-15 07:00:00','101')");
        MeetingNoticeActivity notices = open(MeetingNoticeActivity.class, new Intent());
        idle(300);
        ListView got = notices.findViewById(R.id.lv_message_left);
        got.getOnItemLongClickListener().onItemLongClick(got, null, got.getHeaderViewsCount(), 0); // 年终总结会: delete it?
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,SendFlag,SendStatus,SeeFlag,Senduser,sendname,CreateTime,recvusers)"
                + " VALUES(72,802,'2',1,'安全培训','0','0','0','lisi','李四','2026-12-16 08:00:00','101')");
        jni().HanderRecvMsg(100004, 0, 0, "", "", ""); // 安全培训 reaches me and heads the list
        idle(300);
        // Confirming after the list has changed must still delete 71, the row that was
        // long-pressed, and leave the new 72 in place, so exactly one row remains.
        confirm();
        assertEquals("0", value("SELECT Deleted FROM qihua_noticeinfo WHERE ID=72"));
        assertEquals("1", value("SELECT Deleted FROM qihua_noticeinfo WHERE ID=71"));
        assertEquals(1, got.getAdapter().getCount() - got.getHeaderViewsCount() - got.getFooterViewsCount());
    }

    @Test
    public void aChangeIsAnnouncedFromTheMeetingPage() throws Exception {
        myMeeting(0);
        MeetingNoticeActivity notices = open(MeetingNoticeActivity.class, new Intent());
        slowTap(notices, R.id.wofachude);
        idle(300);
        ListView list = notices.findViewById(R.id.lv_message_right);
        // Clicking the first sent row starts the meeting page. Its 变更 menu entry opens a dialog
        // whose text is stored as the notice's content once sent.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        WebViewActivity page = open(WebViewActivity.class, started(WebViewActivity.class));
        slowTap(page, R.id.title_layout_right_more);
        menu("变更");
        Dialog change = ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.modify_content)).setText("改到四楼会议室");
        change.findViewById(R.id.modify_send_btn).performClick();
        idle(300);
        assertEquals("变更成功", ShadowToast.getTextOfLatestToast());
        assertEquals("改到四楼会议室", value("SELECT content FROM qihua_noticeinfo WHERE ID=70"));
    }

    @Test
    public void theMinutesListsHoldWhatReachedMeAndWhatISent() throws Exception {
        // Minutes 901 come from another user (SendFlag 0) and 902 were sent by the user (SendFlag
        // 1), one for each list.
        sql("INSERT INTO qihua_confsummary(ServID,noticeid,subject,content,SendStatus,SendFlag,curtime,URL,senduser,sendName,recvusers)"
                + " VALUES(901,800,'周例会','一、本周安排',0,0,'2026-12-16 10:00:00','m901.html','lisi','李四','101')");
        sql("INSERT INTO qihua_confsummary(ServID,noticeid,subject,content,SendStatus,SendFlag,curtime,URL,senduser,sendName,recvusers)"
                + " VALUES(902,801,'年终总结会','二、明年计划',0,1,'2026-12-16 11:00:00','m902.html','zhangsan','张三','102')");
        MeetingMinutesActivity minutes = open(MeetingMinutesActivity.class, new Intent());
        // A row's title is the meeting subject followed by 会议纪要.
        assertEquals("周例会会议纪要", ((TextView) row(minutes, R.id.lv_message_left, 0).findViewById(R.id.title_name)).getText().toString());
        slowTap(minutes, R.id.wofachude);
        idle(300);
        assertEquals("年终总结会会议纪要", ((TextView) row(minutes, R.id.lv_message_right, 0).findViewById(R.id.title_name)).getText().toString());
        ListView got = minutes.findViewById(R.id.lv_message_left);
        // Clicking the first received row is expected to start the web page activity.
        got.performItemClick(null, got.getHeaderViewsCount(), 0);
        started(WebViewActivity.class);
    }

    @Test
    public void aMembersRowOpensTheirPage() throws Exception {
        AllyActivity ally = open(AllyActivity.class, new Intent());
        android.widget.GridView grid = ally.findViewById(R.id.gv_ally);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // 刘二, the second member shown
        WebViewActivity page = next(WebViewActivity.class);
        // The web view inside the page's ADWebView is read through its shadow, and its last loaded
        // URL must end with show2.html.
        WebView web = ((ADWebView) page.findViewById(R.id.webview_layout_webViewRel)).webView;
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/show2.html")); // 刘二's own page
    }
}
