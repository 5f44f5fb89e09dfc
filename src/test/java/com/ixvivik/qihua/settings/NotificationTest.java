/*
 * Robolectric tests that feed server events into the JNI receive hook and check what comes out:
 * the notification raised, the screen its tap opens, the ring tone and the badge count broadcast.
 * setUp seeds the server, writes a notice page into the server directory, logs in and creates
 * MyService. It also inserts the message, phone notice, approval and app-message rows that the
 * events point at by id. The event helper clears the shade before each delivery, so a test sees
 * only what that one event posted. A test that needs two notifications at once calls HanderRecvMsg
 * directly.
 */
package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.QihuaNotification;
import com.ixvivik.qihua.remind.RemindActivity;
import com.ixvivik.qihua.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Server events turning into notifications through MyService and QihuaNotification; tapping one; the badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private QihuaJni jni;
    /**
     * Its shadow lists every notification posted and not yet cancelled.
     */
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        File dir = server(read("src/test/resources/settings-server.sql"));
        // The title tag of this page is what the notice test expects as the screen title once the
        // page has finished loading.
        Files.write(new File(dir, "n60.html").toPath(),
                "<html><head><title>林区防火令全文</title></head><body>即日起林区严禁烟火</body></html>".getBytes(StandardCharsets.UTF_8));
        login("13800000002", "pass1234");
        Robolectric.buildService(MyService.class).create();
        jni = QihuaJni.getInstance(null);
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row's ID is the number a later event passes, either plainly in arg1 or encoded by
        // id() in arg3. For example, message 50 is dialog 50, phone notice 9 is id(9), approval 7
        // is arg1 "7" and app message 8 is arg1 "8".
        sql("INSERT INTO qihua_message(ID,totype,touser,fromuser,account,content,msgtype,sendtime) VALUES(50,0,'lisi','zhangsan','zhangsan','中午一起吃饭?',0,'2026-12-16 12:00:00')");
        sql("INSERT INTO qihua_telnotice(ID,ServID,Subject,SendUser,SendName,CreateTime) VALUES(9,90,'下午三点消防演练','zhangsan','张三','2026-12-16 07:15:00')");
        sql("INSERT INTO qihua_approvemsg(ID,servtype,fromuser,fromname,msgdesc,msgtime,ServID,State) VALUES(7,1,101,'张三','季度报告','2026-12-16 07:13:00',70,0)");
        sql("INSERT INTO qihua_appmessage(ID,fromacc,fromname,msgdesc,msgtime,servtype,ExtData) VALUES(8,'zhangsan','张三','周会','2026-12-16 07:14:00',4,'leave.html')");
    }

    /** Delivers a server event and returns the notification it raised, if any. */
    private Notification event(int id, int dialog, String a1, String a2, String a3) throws InterruptedException {
        // The shade is cleared first so that the notification returned is the one this event
        // raised.
        manager.cancelAll();
        jni.HanderRecvMsg(id, 0, dialog, a1, a2, a3);
        idle(200);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // When the event raised nothing, the result is null, which the PC-client test relies on.
        // Otherwise it is the first posted notification.
        return all.isEmpty() ? null : all.get(0);
    }

    private int badge() {
        // Every broadcast sent so far is scanned, and the count of the last badge update wins, so
        // the latest value is returned. The result is -1 when no badge broadcast was sent, or when
        // the last one lacks the badge_count extra.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void eachKindBecomesANotificationThatOpensItsScreen() throws Exception {
        Notification chat = event(100203, 50, "", "", "");
        assertTrue(chat.tickerText.toString().contains("张三"));
        tap(chat);
        started(ChatMessageAcivity.class);
        // The offline event names message 50 in arg1, so the ticker must carry that message's
        // text.
        Notification offline = event(200004, 0, "50", "3", "");
        assertTrue(offline.tickerText.toString().contains("中午一起吃饭?"));
        // Phone notice 9 arrives as an encoded id in arg3. Tapping it must hand the TelNotice with
        // ID 9 to its detail screen.
        Notification tel = event(100020, 0, "", "", id(9));
        assertEquals("下午三点消防演练", tel.extras.getString(Notification.EXTRA_TEXT));
        tap(tel);
        assertEquals(9, ((com.ixvivik.qihua.enty.TelNotice) started(TelNoticeDetailActivity.class).getSerializableExtra("TelNotice")).ID);
        Notification approval = event(100030, 0, "7", "", "");
        // The text is fixed wording and does not contain the row's msgdesc.
        assertEquals("[新闻审批] 您有新闻资讯待审批", approval.extras.getString(Notification.EXTRA_TEXT));
        tap(approval);
        started(ApprovalMsgActivity.class);
        Notification app = event(100026, 0, "8", "", "");
        assertEquals("您有请假申请待审批。", app.extras.getString(Notification.EXTRA_TEXT));
        tap(app);
        assertEquals("请假记录", started(WebViewActivity.class).getStringExtra("key_webviewpagetitle"));
        // Each remaining kind gets its row inserted just before its own event, and its id goes in
        // arg3.
        sql("INSERT INTO qihua_recvremind(ID,SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES(31,'张三','交周报',0,'2026-12-16 07:00:00','zhangsan',1,1)");
        tap(event(100021, 0, "", "", id(31)));
        started(RemindActivity.class);
        sql("INSERT INTO qihua_newsinfo(ID,ServID,Type,Subject,Summary,Senduser,sendname,URL,CreateTime,ApproveFlag,SendStatus,SeeFlag,SendFlag,Revoke)"
                + " VALUES(32,320,1,'林场召开年终总结会','全体职工参加','zhangsan','张三','news320.html','2026-12-16 08:00:00',1,0,0,0,0)");
        tap(event(100014, 0, "", "", id(32)));
        assertEquals("林场召开年终总结会", started(WebViewActivity.class).getStringExtra("key_webviewpagetitle"));
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,Subject,Summary,URL,Senduser,sendname,SendFlag,SeeFlag,CreateTime)"
                + " VALUES(5,60,'0','冬季防火通告','即日起林区严禁烟火','n60.html','zhangsan','张三','0','0','2026-12-16 08:00:00')");
        // Notice 5 points at n60.html, the page written in setUp.
        Notification notice = event(100004, 0, "", "", id(5));
        assertEquals("张三发出的公告: 冬季防火通告", notice.extras.getString(Notification.EXTRA_TEXT));
        tap(notice);
        // next gives the live WebViewActivity rather than just its intent, because the title check
        // needs the screen itself.
        WebViewActivity page = next(WebViewActivity.class);
        WebView web = ((ADWebView) page.findViewById(R.id.webview_layout_webViewRel)).webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the browser has the page
        assertEquals("林区防火令全文", text(page, R.id.title_layout_title)); // the notice's own page, titled by the page
        assertEquals(0, badge());
    }

    @Test
    public void theBadgeCountsNotificationsUntilOneIsTapped() throws Exception {
        // Two events give a badge of 2 even though the shade was cleared before the second one.
        // This shows the count is kept apart from the posted notifications.
        event(100020, 0, "", "", id(9));
        event(100030, 0, "7", "", "");
        assertEquals(2, badge());
        // Tapping a third notification resets the count to 0 rather than lowering it by one.
        tap(event(100026, 0, "8", "", ""));
        started(WebViewActivity.class);
        assertEquals(0, badge());
    }

    @Test
    public void aNoticeAndAReminderInTheShadeEachOpenTheirOwnItem() throws Exception {
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,Summary,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime)"
                + " VALUES(30,300,'2',0,'停电通知','明日停电','zhangsan','张三','0','0','0','0','2026-12-16 08:00:00')");
        sql("INSERT INTO qihua_recvremind(ID,SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES(31,'张三','交周报',0,'2026-12-16 07:00:00','zhangsan',1,1)");
        Notification notice = event(100004, 0, "", "", id(30));
        jni.HanderRecvMsg(100021, 0, 0, "", "", id(31)); // the reminder comes while the notice is still posted
        idle(200);
        List<Notification> both = shadowOf(manager).getAllNotifications();
        assertEquals(2, both.size());
        // The order of the shade is not assumed: whichever entry is not the notice object is taken
        // as the reminder.
        Notification reminder = both.get(both.get(0) == notice ? 1 : 0);
        tap(notice);
        // The notice tap carries the Notice row as data, and its ID must be 30 rather than the
        // reminder's 31. This shows each notification keeps its own tap intent.
        assertEquals(30, ((com.ixvivik.qihua.enty.Notice) started(WebViewActivity.class).getSerializableExtra("data")).ID.intValue());
        tap(reminder);
        started(RemindActivity.class);
    }

    @Test
    public void aMessageArrivingPlaysTheToneOnlyWithTheRingOn() throws Exception {
        // Ring type 0 must play the tone and ring type 1 must not, per the assertions below.
        jni.SetRingType(0);
        event(100203, 50, "", "", "");
        // The player is read by reflection from the static mMediaPlayer field of
        // QihuaNotification. That same object is checked again after the second event.
        MediaPlayer tone = ReflectionHelpers.getStaticField(QihuaNotification.class, "mMediaPlayer");
        assertTrue(tone.isPlaying());
        idle(1000); // the tone is over
        assertFalse(tone.isPlaying());
        jni.SetRingType(1);
        event(100203, 50, "", "", "");
        assertFalse(tone.isPlaying());
    }

    @Test
    public void aLoggedInPcMutesChatNotificationsWhenAsked() throws Exception {
        // With the client state saved as true, the chat event must post nothing. Saving false
        // restores the notification.
        Save.PutClientState(RuntimeEnvironment.getApplication(), true);
        assertNull(event(100203, 50, "", "", ""));
        Save.PutClientState(RuntimeEnvironment.getApplication(), false);
        assertTrue(event(100203, 50, "", "", "").tickerText.toString().contains("中午一起吃饭?"));
    }

    @Test
    public void onALockedScreenANoticeOpensTheScreenNotice() throws Exception {
        // The screen-off broadcast goes before the event, which must then open
        // ScreenNoticeActivity listing the unread notice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        event(100020, 0, "", "", id(9));
        ScreenNoticeActivity list = next(ScreenNoticeActivity.class);
        idle(100);
        assertFalse(list.isFinishing()); // the lock-screen list stays open with the unread notice
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("下午三点消防演练", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_content)).getText().toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(50);
        // Drains every activity start queued so far, so the check below sees only what the second
        // event starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // After the user-present broadcast, the same notice must open ScreenPopupActivity instead
        // of the lock-screen list.
        event(100020, 0, "", "", id(9));
        assertEquals(ScreenPopupActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGroupNoticeInTheBackgroundBecomesANotification() throws Exception {
        // The only running task reported has a launcher on top, so the app is not in front when
        // the group event arrives. The notification text must start with the group name passed in
        // arg2.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        Notification n = event(100302, 0, "g1", "项目组", "");
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("项目组"));
    }

    /** The record id as the server encodes it in arg3. */
    private static String id(int id) {
        return ShadowQihuaJni.encode("id", String.valueOf(id));
    }
}
