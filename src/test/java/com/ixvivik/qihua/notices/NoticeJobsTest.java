/*
 * Drives notice, news, favourite and file-cabinet jobs the way a user reaches them, then checks
 * screens, toasts and rows of the signed-in local database. Before each test, start() signs in
 * against the notices server data. The static AppRun helpers open activities, follow started
 * intents, pick menu items, type, idle and run queries between the steps. compose and reaches
 * build the two shared starting states: a filled outgoing notice with one recipient, and an unread
 * incoming notice pushed through the jni receive handler.
 */
package com.ixvivik.qihua.notices;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.stub.Microphone;
import com.ixvivik.qihua.collect.CollectDetailActivity;
import com.ixvivik.qihua.collect.MyCollectActivity;
import com.ixvivik.qihua.news.AddNewsActivity;
import com.ixvivik.qihua.news.AddNewsSecondActivity;
import com.ixvivik.qihua.news.AuditActivity;
import com.ixvivik.qihua.news.IssuedActivity;
import com.ixvivik.qihua.news.NewsofMoreActivity;
import com.ixvivik.qihua.news.SetNewsActivity;
import com.ixvivik.qihua.remind.AddRemindActivity;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.CompanyFileCabinet;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.uimore.NoticeActivity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Notice jobs from the screens a user reaches, as 李四 on notices/server.sql. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    @Before
    public void start() throws Exception {
        // Runs before each test, so every test starts signed in on the notices data;
        // theAuditorRevokesApprovedNews signs in again over this.
        signIn("src/test/resources/notices/server.sql", "13800000002", 7);
    }

    /** The row at position (headers counted) of the list id on a. */
    private static View row(Activity a, int id, int position) {
        ListView list = (ListView) a.findViewById(id);
        // getView with a null convertView inflates a fresh row on each call. For example, position
        // 0 with one header reads adapter position 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** A notice from the info hub's add menu, to 王五, sent. */
    private NewSendMessageActivity compose(String kind, String subject) throws InterruptedException {
        // A new hub is opened per call. The add button's menu picks the notice kind, and the
        // composer is taken as the next started activity.
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        hub.findViewById(R.id.iv_add).performClick();
        menu(kind);
        NewSendMessageActivity a = next(NewSendMessageActivity.class);
        type(a, R.id.edit_tongzhi, subject);
        type(a, R.id.edit_content, "全体参加");
        a.findViewById(R.id.set_fsgw).performClick();
        idle(300);
        // Instead of driving the chooser screen, the pick is placed in the static
        // ChooseHelper.allSelectedUser before the result is delivered. User 103 is the recipient
        // id expected in recvusers later.
        ArrayList<UserInfor> picked = new ArrayList<>();
        picked.add(QIhuaAPP.getInstance().dbSevice().getUserInfor(103));
        ChooseHelper.allSelectedUser = picked;
        // getNextStartedActivity takes the intent started by the set_fsgw click. Answering it with
        // RESULT_OK and an empty intent delivers the chooser's result to the composer.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        return a;
    }

    private static void send(Activity a) throws InterruptedException {
        // Taps send and confirms through the latest dialog's ok button. It then idles so that the
        // save has run before a test queries the database.
        a.findViewById(R.id.title_layout_rightRel_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
    }

    @Test
    public void anActivityNoticeGoesOutWithItsTimesAndPlace() throws Exception {
        NewSendMessageActivity a = compose("活动通知", "植树活动");
        assertEquals("活动通知", ((TextView) a.findViewById(R.id.titlelayout_text)).getText().toString());
        type(a, R.id.message_address, "北山林场");
        type(a, R.id.start_time, "2099-03-12 08:00");
        type(a, R.id.answer_time, "2099-03-10 18:00");
        send(a);
        // The expected row joins subtype, start time, answer time, place, recipients and
        // SendStatus with a bar. The times typed to the minute are expected back with seconds
        // appended.
        assertEquals("2|2099-03-12 08:00:00|2099-03-10 18:00:00|北山林场|103|0",
                value("SELECT subtype||'|'||startTime||'|'||answerTime||'|'||place||'|'||recvusers||'|'||SendStatus FROM qihua_noticeinfo WHERE Subject='植树活动'"));
    }

    @Test
    public void anActivityNoticeLeftWithOnlyItsPlaceTypedIsKeptAsADraft() throws Exception {
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        hub.findViewById(R.id.iv_add).performClick();
        menu("活动通知");
        NewSendMessageActivity a = next(NewSendMessageActivity.class);
        type(a, R.id.message_address, "北山林场");
        a.findViewById(R.id.title_layout_leftRel_back).performClick();
        confirm(); // "not sent yet: keep it in 我编写的?"
        // The test polls rather than asserting once, since the draft row may appear after the
        // click returns; exactly one draft with this place must exist.
        waitFor(() -> count("SELECT count(*) FROM qihua_noticeinfo WHERE draftflag=1 AND place='北山林场'") == 1);
    }

    @Test
    public void aNoticeGoesOutWithAVoiceRecordedByAHeldPress() throws Exception {
        // Installed before compose, so it is in place when the recorder starts.
        Microphone.install();
        NewSendMessageActivity a = compose("其他通知", "停电通知");
        a.findViewById(R.id.voice).performClick();
        View talk = a.findViewById(R.id.btn_luyin);
        // The record button is held down for 2500 ms; the query below expects a stored
        // audioduration of 2.
        hold(talk, 2500);
        // Polls up to 100 times. Each pass sleeps 20 ms of real time and advances the main looper
        // by 100 ms, until the playback button shows. If it never shows, the loop ends after about
        // 2 s and the later steps fail.
        for (int i = 0; i < 100 && !a.findViewById(R.id.btn_bofang_luyin).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        a.findViewById(R.id.luyin_queding).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_ll).getVisibility());
        send(a);
        assertEquals("0|2", value("SELECT SendStatus||'|'||audioduration FROM qihua_noticeinfo WHERE Subject='停电通知'"));
        // A file over 1000 bytes shows that audio was written, not just that an empty file was
        // created.
        assertTrue(new File(value("SELECT LocalRecordFile FROM qihua_noticeinfo WHERE Subject='停电通知'")).length() > 1000);
    }

    @Test
    public void aRecordedVoicePlayedFromItsIconStopsAtItsEnd() throws Exception {
        Microphone.install();
        NewSendMessageActivity a = compose("其他通知", "停电通知");
        a.findViewById(R.id.voice).performClick();
        hold(a.findViewById(R.id.btn_luyin), 2500);
        for (int i = 0; i < 100 && !a.findViewById(R.id.btn_bofang_luyin).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        a.findViewById(R.id.luyin_queding).performClick();
        ImageView icon = (ImageView) a.findViewById(R.id.record_image_img);
        a.findViewById(R.id.record_image).performClick();
        assertNotNull(icon.getDrawable()); // the playing animation
        idle(4000); // the clip is 2 s long
        // A null drawable after the clip's length means the playing animation was cleared when
        // playback ended.
        assertNull(icon.getDrawable());
    }

    @Test
    public void aFailedNoticeIsResentFromItsRowThenRevoked() throws Exception {
        // The row is seeded with SendFlag 1 and SendStatus 1 and is not revoked, so the first tap
        // on its icon acts on an unsent notice.
        sql("INSERT INTO qihua_noticeinfo(Type,subtype,Subject,Summary,Senduser,sendname,SendFlag,SendStatus,Revoke,recvusers,CreateTime)"
                + " VALUES('2',0,'盘点通知','周五盘点','lisi','李四','1','1','0','103','2026-12-16 08:00:00')");
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        hub.findViewById(R.id.wofachude).performClick();
        idle(300);
        // The first tap on image_color is expected to resend, moving SendStatus from 1 to 0
        // without revoking.
        row(hub, R.id.lv_message_right, 0).findViewById(R.id.image_color).performClick();
        idle(300);
        assertEquals("0|0", value("SELECT SendStatus||'|'||Revoke FROM qihua_noticeinfo WHERE Subject='盘点通知'"));
        // The same icon, now on a sent row, asks before revoking, so the dialog's ok must be
        // tapped. The revoker's name is then stored.
        row(hub, R.id.lv_message_right, 0).findViewById(R.id.image_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(300);
        assertEquals("1|李四", value("SELECT Revoke||'|'||RevokeName FROM qihua_noticeinfo WHERE Subject='盘点通知'"));
    }

    /** An unread notice of type reaches me: its row, its message-list entry and the server's event. */
    private int reaches(String type, String subject) throws InterruptedException {
        // The row is inserted with ServID 88 and SeeFlag 0 so that it counts as unread. Its local
        // ID is read back because the message row and the event both need it.
        sql("INSERT INTO qihua_noticeinfo(ServID,Type,subtype,Subject,Summary,URL,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime)"
                + " VALUES(88,'" + type + "',0,'" + subject + "','" + subject + "','n88.html','wangwu','王五','0','0','0','0','2026-12-16 08:00:00')");
        int id = Integer.parseInt(value("SELECT ID FROM qihua_noticeinfo WHERE ServID=88"));
        // This is an UPDATE, not an INSERT: it only changes qihua_message rows already present in
        // the server data with isservice 1 and this servicetype.
        sql("UPDATE qihua_message SET msgid=" + id + ", content='" + subject + "', seeflag=0, crtime='2026-12-16 08:00:00' WHERE isservice=1 AND servicetype=" + type);
        // Fires the receive handler on the jni stub with the local id encoded by
        // ShadowQihuaJni.encode. It then idles so that the screens react before the caller checks
        // them.
        jni().HanderRecvMsg(100004, 0, 0, "", "", ShadowQihuaJni.encode("id", String.valueOf(id)));
        idle(300);
        return id;
    }

    @Test
    public void anAnnouncementShowsOnItsHubEntryUntilReadThere() throws Exception {
        InformationActivity home = open(InformationActivity.class, new Intent());
        reaches("0", "冬季防火通告");
        ListView list = (ListView) home.findViewById(R.id.listview);
        int p = 0;
        while (list.getAdapter().getView(p, null, list).findViewById(R.id.txtName) == null
                || !"公告".equals(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.txtName)).getText().toString())) p++;
        View entry = list.getAdapter().getView(p, null, list);
        // redNew is expected to show 1 after one unread notice, and txtContet the latest subject.
        assertEquals("1|冬季防火通告", ((TextView) entry.findViewById(R.id.redNew)).getText() + "|" + ((TextView) entry.findViewById(R.id.txtContet)).getText());
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        NoticeActivity hub = next(NoticeActivity.class);
        ListView got = (ListView) hub.findViewById(R.id.lv_announcement_left);
        // A null view at the header count clicks the first data row of the received announcements.
        got.performItemClick(null, got.getHeaderViewsCount(), 0);
        started(WebViewActivity.class);
        // The entry is inflated again after the page opens, so the badge state is read fresh.
        assertEquals(View.GONE, list.getAdapter().getView(p, null, list).findViewById(R.id.redNew).getVisibility());
    }

    @Test
    public void aReceivedNoticesPageCollectsItAndRemindsOfIt() throws Exception {
        // reaches returns the local notice id, which the reminder intent must carry under
        // noticeId.
        int id = reaches("2", "停电通知");
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        ListView got = (ListView) hub.findViewById(R.id.lv_message_left);
        got.performItemClick(null, got.getHeaderViewsCount(), 0);
        WebViewActivity page = next(WebViewActivity.class);
        page.findViewById(R.id.title_layout_right_more).performClick();
        menu("收藏");
        assertEquals("收藏成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The test expects a notice collected from its page to be stored with collect type 5.
        assertEquals("5", value("SELECT type FROM qihua_collect WHERE subject='停电通知'"));
        page.findViewById(R.id.title_layout_right_more).performClick();
        menu("提醒");
        Intent remind = started(AddRemindActivity.class);
        assertEquals(2, remind.getIntExtra("type", 0));
        assertEquals(id, remind.getIntExtra("noticeId", 0));
    }

    @Test
    public void theNewsPageShowsTheChannelsAndTheBanner() throws Exception {
        NewsofMoreActivity news = open(NewsofMoreActivity.class, new Intent());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) news.findViewById(R.id.pager);
        // Four pages, of which the titles at indexes 2 and 3 are checked. The banner text is
        // expected from the news in the server data.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("单位要闻|通知公告", pager.getAdapter().getPageTitle(2) + "|" + pager.getAdapter().getPageTitle(3));
        assertEquals("冬季防火", ((TextView) news.findViewById(R.id.main_lin_text)).getText().toString());
    }

    @Test
    public void newsWrittenInTwoStepsIsListedAmongMyIssuedNews() throws Exception {
        NewsofMoreActivity news = open(NewsofMoreActivity.class, new Intent());
        news.findViewById(R.id.iv_add).performClick();
        next(SetNewsActivity.class).findViewById(R.id.create_news).performClick();
        AddNewsActivity first = next(AddNewsActivity.class);
        type(first, R.id.news_subject, "林区防火");
        type(first, R.id.news_summary, "即日起进入防火期");
        first.findViewById(R.id.title_layout_rightRel).performClick();
        AddNewsSecondActivity second = next(AddNewsSecondActivity.class);
        assertTrue(first.isFinishing()); // step one closes when step two opens
        second.findViewById(R.id.set_fsgw).performClick();
        menu("单位要闻");
        assertEquals("单位要闻", ((TextView) second.findViewById(R.id.alltv)).getText().toString());
        second.findViewById(R.id.title_layout_rightRel).performClick();
        // Publishing needs the confirm dialog, after which IssuedActivity is expected to open with
        // the new item as its first row.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        IssuedActivity issued = next(IssuedActivity.class);
        assertEquals("林区防火", ((TextView) row(issued, R.id.lv_issued, 0).findViewById(R.id.txtName)).getText().toString());
        // ApproveFlag 0 marks news still waiting for audit; NoticesTest shows such news stays out
        // of the shown list until passed.
        assertEquals("0|1", value("SELECT ApproveFlag||'|'||Type FROM qihua_newsinfo WHERE Subject='林区防火'"));
    }

    @Test
    public void theAuditorRevokesApprovedNews() throws Exception {
        // Signing in inside the test replaces the account from start() for the rest of this test
        // only.
        signIn("src/test/resources/notices/server.sql", "13800000001", 7); // 张三 holds the audit right
        NewsofMoreActivity news = open(NewsofMoreActivity.class, new Intent());
        news.findViewById(R.id.iv_add).performClick();
        SetNewsActivity set = next(SetNewsActivity.class);
        assertTrue(shown(set, R.id.audit_news));
        set.findViewById(R.id.audit_news).performClick();
        AuditActivity audit = next(AuditActivity.class);
        ListView list = (ListView) audit.findViewById(R.id.lv_audit);
        int p = 0;
        while (!"林场召开年终总结会".equals(((TextView) row(audit, R.id.lv_audit, p).findViewById(R.id.txtName)).getText().toString())) p++;
        row(audit, R.id.lv_audit, p).findViewById(R.id.img_cz).performClick();
        menu("撤回");
        // Revoking is expected to set Revoke to 1 and store the auditor's name in revokename.
        assertEquals("1|张三", value("SELECT Revoke||'|'||revokename FROM qihua_newsinfo WHERE ServID=501"));
    }

    @Test
    public void aCabinetFileTappedIsDownloaded() throws Exception {
        CompanyFileCabinet cabinet = open(CompanyFileCabinet.class, new Intent());
        ListView list = cabinet.findViewById(R.id.my_cabinet_list);
        // One top-level folder. Opening it refills the same list in place, so the same ListView is
        // read again below.
        assertEquals(1, list.getAdapter().getCount());
        row(cabinet, R.id.my_cabinet_list, 0).performClick(); // 规章制度
        assertEquals("规章制度", text(cabinet, R.id.title_layout_title));
        assertEquals(2, list.getAdapter().getCount()); // 安全生产 and 员工手册.txt
        assertEquals("员工手册.txt", ((TextView) row(cabinet, R.id.my_cabinet_list, 1).findViewById(R.id.file_name)).getText().toString());
        row(cabinet, R.id.my_cabinet_list, 1).performClick();
        idle(300);
        android.app.Dialog asked = ShadowDialog.getLatestDialog(); // off wifi the download is confirmed first
        // Confirmed only when a dialog is showing and has the ok button, so the test passes on
        // either network state.
        if (asked != null && asked.isShowing() && asked.findViewById(R.id.alertDialog_ok) != null) asked.findViewById(R.id.alertDialog_ok).performClick();
        File got = new File(com.ixvivik.qihua.utils.Utility.CreatSdcard() + "/员工手册/员工手册.txt");
        // Up to 50 rounds of 300 ms idling, about 15 s, while the latest dialog still shows.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) idle(300); // the progress dialog closes when it is done
        // Both files are decoded as UTF-8 and compared as text against the fixture handbook.
        assertEquals(new String(java.nio.file.Files.readAllBytes(new File("src/test/resources/notices/handbook.txt").toPath()), "UTF-8"),
                new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void aFavouriteMessageOpensInItsDetail() throws Exception {
        // The flag is static and outlives a single activity, so it is cleared before the
        // favourites screen is built.
        QIhuaAPP.hasGetCollection = false;
        sql("INSERT INTO qihua_collect(relationid,subject,peeruser,peername,type,content,createtime) VALUES(9,'','wangwu','王五',0,'周五交报表','2026-12-15 08:00:00')");
        MyCollectActivity mine = open(MyCollectActivity.class, new Intent());
        ListView list = (ListView) mine.findViewById(R.id.collect_list);
        int p = 0;
        while (!"0".equals(String.valueOf(((com.ixvivik.qihua.enty.CollectInfo) list.getAdapter().getItem(p)).type))) p++;
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        CollectDetailActivity detail = next(CollectDetailActivity.class);
        assertEquals("周五交报表", ((TextView) detail.findViewById(R.id.collect_msg)).getText().toString());
        assertEquals("王五", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());
    }
}
