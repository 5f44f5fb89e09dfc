/*
 * Exercises notices, news, favourites and app messages under Robolectric against the notices
 * server data. Activities are mostly built directly, and handlers or lifecycle steps the UI would
 * reach are called on them. setUp signs in and keeps the returned QihuaJni, which the tests use to
 * run SQL, count items, fire receive events and fetch collections; local rows are seeded through
 * it before the screens load. Results are read back through the app's database services, toasts
 * and started intents.
 */
package com.ixvivik.qihua.notices;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.collect.MyCollectActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.news.AuditActivity;
import com.ixvivik.qihua.news.AddNewsActivity;
import com.ixvivik.qihua.news.AddNewsSecondActivity;
import com.ixvivik.qihua.news.IssuedActivity;
import com.ixvivik.qihua.news.NewsofMoreActivity;
import com.ixvivik.qihua.news.SetNewsActivity;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.NoticeActivity;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Notices, news, favourites and the file cabinet, signed in as 李四 on the server data in notices/server.sql. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * setUp sets this before each test, so every test uses the handle from its own sign-in.
     */
    private QihuaJni jni;

    @Before
    public void setUp() throws Exception {
        jni = signIn("src/test/resources/notices/server.sql", "13800000002", 7);
    }

    private static Intent nextOf(Activity a) throws InterruptedException {
        // Idles 200 ms first so that the started intent is recorded. getNextStartedActivity
        // consumes it, so a second call returns the one after it, or null.
        idle(200);
        return shadowOf(a).getNextStartedActivity();
    }


    private NewSendMessageActivity compose(Intent in, String subject, String text) {
        // setup() runs the lifecycle up to resume with the given extras, so the subject and
        // content are set on a ready screen. Nothing is sent until the caller taps send.
        NewSendMessageActivity a = Robolectric.buildActivity(NewSendMessageActivity.class, in).setup().get();
        ((TextView) a.findViewById(R.id.edit_tongzhi)).setText(subject);
        ((TextView) a.findViewById(R.id.edit_content)).setText(text);
        return a;
    }

    @Test
    public void anAnnouncementGoesOutWithThePictureKept() throws Exception {
        NewSendMessageActivity a = compose(new Intent().putExtra("title", "公告"), "冬季防火通告", "即日起林区严禁烟火");
        File dropped = File.createTempFile("pic", ".png");
        File pic = File.createTempFile("pic", ".png");
        java.nio.file.Files.write(pic.toPath(), new byte[] {1, 2, 3});
        // Two temporary files are handed back as the picked images. dropped is deleted in the
        // viewer, and pic, holding 3 bytes, must remain as LocalPictureFile.
        Intent picked = new Intent().putStringArrayListExtra("data", new ArrayList<>(java.util.Arrays.asList(dropped.getPath(), pic.getPath())));
        // onActivityResult is protected, so it is called through reflection with request code
        // 10080 instead of going through a launched chooser.
        java.lang.reflect.Method result = NewSendMessageActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(a, 10080, Activity.RESULT_OK, picked); // the picture chooser's answer
        idle(200); // on screen: the two pictures and the add cell
        android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gridview_loadsendImg);
        grid.performItemClick(null, 0, 0); // the first picture, full screen, deleted there
        Intent viewer = nextOf(a);
        org.robolectric.android.controller.ActivityController<com.ixvivik.qihua.uimore.SendViewPagerActivity> vc =
                Robolectric.buildActivity(com.ixvivik.qihua.uimore.SendViewPagerActivity.class, viewer).setup();
        vc.get().findViewById(R.id.delimg).performClick();
        Intent kept = new Intent(shadowOf(vc.get()).getResultIntent()); // as Android parcels it
        // The Intent copy constructor shares the extra values, so the path list is put again as a
        // fresh ArrayList rather than the viewer's own instance.
        kept.putStringArrayListExtra("imagePaths", new ArrayList<>(kept.getStringArrayListExtra("imagePaths")));
        vc.pause().stop().destroy(); // the finished viewer leaves
        // viewer is the intent started by the grid click, so the result reaches the composer as
        // the answer to that request.
        shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, kept);
        a.findViewById(R.id.title_layout_rightRel_send).performClick();
        confirm();
        Intent list = nextOf(a);
        assertEquals(NoticeActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Notice sent = QIhuaAPP.getInstance().dbSevice().getNoticeByType(0, 1).get(0);
        assertEquals("冬季防火通告", sent.Subject);
        assertEquals("0", sent.SendStatus);
        assertEquals(pic.getPath(), sent.LocalPictureFile);
        assertEquals(4, jni.CountItem(sent.recvusers)); // no one chosen: the whole company
    }

    @Test
    public void aNoticeGoesToItsRecipientsWithTheDocumentPicked() throws Exception {
        // sendUser names accounts, while the check below expects recvusers stored as the ids
        // 101,103.
        NewSendMessageActivity a = compose(new Intent().putExtra("noticeType", 200).putExtra("fromtype", 3).putExtra("sendUser", "zhangsan,wangwu"),
                "盘点通知", "周五盘点库房，清单见附件");
        a.findViewById(R.id.attachment).performClick();
        Intent chooser = nextOf(a);
        assertEquals(com.ixvivik.qihua.ui.FileChooserManageActivity.class.getName(), chooser.getComponent().getClassName());
        File doc = File.createTempFile("stock", ".txt");
        java.nio.file.Files.write(doc.toPath(), "库房清单".getBytes("UTF-8"));
        // The chooser answers with a file Uri, and the shown attachment name is expected to be
        // that file's name.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        assertEquals(doc.getName(), ((TextView) a.findViewById(R.id.attachment_name)).getText().toString());
        a.findViewById(R.id.title_layout_rightRel_send).performClick();
        confirm();
        assertEquals(MessageofMoreActivity.class.getName(), nextOf(a).getComponent().getClassName());
        Notice sent = QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, 1).get(0);
        assertEquals("101,103", sent.recvusers);
        assertEquals(doc.getPath(), sent.localDocFile);
    }

    @Test
    public void anUnsentNoticeIsKeptAsADraftThenReopenedAndSent() throws Exception {
        NewSendMessageActivity a = compose(new Intent().putExtra("noticeType", 200).putExtra("fromtype", 3).putExtra("sendUser", "zhangsan,wangwu"),
                "盘点通知", "周五盘点库房");
        a.findViewById(R.id.title_layout_leftRel_back).performClick();
        confirm(); // keep it as a draft
        assertEquals(MessageofMoreActivity.class.getName(), nextOf(a).getComponent().getClassName());
        assertEquals("保存成功", toast());
        // With no WHERE clause, the check relies on this draft being the only notice row:
        // draftflag 1 and its subject.
        assertEquals("1|盘点通知", value("SELECT draftflag||'|'||Subject FROM qihua_noticeinfo"));

        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        tap(hub, R.id.wofachude);
        ListView mine = hub.findViewById(R.id.lv_message_right);
        // Opens the first data row past the headers. The reopened composer must show the content
        // that was saved.
        NewSendMessageActivity draft = openRow(hub, R.id.lv_message_right, mine.getHeaderViewsCount(), NewSendMessageActivity.class);
        assertEquals("周五盘点库房", text(draft, R.id.edit_content));
        tap(draft, R.id.title_layout_rightRel_send);
        confirm();
        Notice sent = QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, 1).get(0);
        // Sending the draft is expected to clear draftflag, set SendStatus 0 and keep the
        // recipients from the first compose.
        assertEquals("0|0|101,103", sent.draftflag + "|" + sent.SendStatus + "|" + sent.recvusers);
    }

    @Test
    public void aReceivedNoticeIsForwardedFromItsPage() throws Exception {
        // Seeds an unread incoming Type 2 notice with ServID 77; its page URL is n77.html.
        received(77, "2", "停电通知");
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        ListView list = (ListView) hub.findViewById(R.id.lv_message_left);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        WebViewActivity page = next(WebViewActivity.class);
        slowTap(page, R.id.title_layout_right_more); // the page drops a tap within a second of the last
        menu("转发");
        Intent pick = started(Message_Choose.class);
        Message_Choose chooser = open(Message_Choose.class, pick);
        type(chooser, R.id.choose_search_edit, "王五");
        ListView found = (ListView) chooser.findViewById(R.id.choose_search_listview);
        waitFor(() -> found.getAdapter().getCount() > 0);
        found.getAdapter().getView(0, null, found).findViewById(R.id.Check1).performClick();
        tap(chooser, R.id.choose_btn_yes);
        // The chooser's result code and intent are replayed into the page against the same pick
        // intent that opened the chooser.
        shadowOf(page).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Fills the forward note in the dialog and taps its send button, after which the hub is
        // expected to start.
        answerDialog(R.id.transmit_content, "请留意", R.id.transmit_send_btn);
        started(MessageofMoreActivity.class);
        assertEquals("转发成功", toast());
    }

    /** Sends news from the news hub's add button, through its two steps, to the first channel. */
    private static void sendNews(String subject, String summary) throws InterruptedException {
        // Each step expects the previous tap to have started the named activity, so a changed flow
        // fails at the first missing screen.
        tap(open(NewsofMoreActivity.class, new Intent()), R.id.iv_add);
        tap(next(SetNewsActivity.class), R.id.create_news);
        AddNewsActivity step1 = next(AddNewsActivity.class);
        type(step1, R.id.news_subject, subject);
        type(step1, R.id.news_summary, summary);
        tap(step1, R.id.title_layout_rightRel);
        AddNewsSecondActivity step2 = next(AddNewsSecondActivity.class);
        tap(step2, R.id.set_fsgw);
        menu("单位要闻");
        tap(step2, R.id.title_layout_rightRel);
        confirm();
        // The flow ends only when IssuedActivity was started, the sign of a completed publish.
        started(IssuedActivity.class);
    }

    @Test
    public void newsWaitsForAuditThenPassesOnceOrIsRejectedWithAReason() throws Exception {
        // A separate DBServiceNews over the same database name and jni handle lets the test read
        // news rows directly.
        DBServiceNews news = new DBServiceNews(RuntimeEnvironment.getApplication(), Save.getDBName(RuntimeEnvironment.getApplication()), jni);
        // Counted first, because the server data may already hold news shown under type 1.
        int before = news.getNewsByType(1).size();
        sendNews("林区防火", "即日起进入防火期");
        sendNews("秋收", "秋收进度");
        idle(200);
        assertEquals(before, news.getNewsByType(1).size()); // not shown before it is passed

        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
        NewsVo mine = mine(news, "林区防火");
        // ApproNews is called on the activity directly with the local id, without going through
        // its list.
        audit.ApproNews(mine.ID);
        idle(200);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, news.getNewsByType(1).size());
        // A second approval of the same id must be refused with the already-approved toast, and
        // the count stays at before plus 1.
        audit.ApproNews(mine.ID);
        idle(200);
        assertEquals("操作失败，新闻已被审批", ShadowToast.getTextOfLatestToast());

        ReasonforRefusalActivity reject = Robolectric.buildActivity(ReasonforRefusalActivity.class,
                new Intent().putExtra("news", mine(news, "秋收"))).setup().get();
        reject.findViewById(R.id.checkBox5).performClick();
        // Ticking checkBox5 and tapping iv_add submits the refusal. The check expects ApproveFlag
        // 2 and the reason of the ticked box.
        reject.findViewById(R.id.iv_add).performClick();
        idle(200);
        NewsVo rejected = news.getNewsByID(mine(news, "秋收").ID);
        assertEquals(2, (int) rejected.ApproveFlag);
        assertEquals("重复发布", rejected.RejectReason);
    }

    private void received(int servId, String type, String subject) {
        // Inserts a row from another account with SendFlag 0 and SeeFlag 0, so it is unread. The
        // URL is built from servId; for example, 77 gives n77.html.
        jni.DBExecSql("INSERT INTO qihua_noticeinfo(ServID,Type,Subject,Summary,URL,Senduser,sendname,SendFlag,SeeFlag,CreateTime) VALUES("
                + servId + ",'" + type + "','" + subject + "','" + subject + "','n" + servId + ".html','wangwu','王五','0','0','2026-12-15 08:00:00')");
    }

    /** A notice I sent earlier, read. */
    private void sent(int servId, String subject, String time) {
        // Same row shape, but from the signed-in account with SendFlag 1 and already seen. time
        // sets CreateTime, so the callers control the list order.
        jni.DBExecSql("INSERT INTO qihua_noticeinfo(ServID,Type,Subject,Summary,URL,Senduser,sendname,SendFlag,SeeFlag,CreateTime) VALUES("
                + servId + ",'2','" + subject + "','" + subject + "','n" + servId + ".html','lisi','李四','1','1','" + time + "')");
    }

    @Test
    public void aSentNoticeDeletedIsTheOneLongPressedThoughASendReplyReloadedTheList() throws Exception {
        sent(81, "周一例会", "2026-12-14 08:00:00");
        sent(82, "周二培训", "2026-12-13 08:00:00");
        MessageofMoreActivity hub = open(MessageofMoreActivity.class, new Intent());
        tap(hub, R.id.wofachude);
        ListView mine = hub.findViewById(R.id.lv_message_right);
        // 81 is given a later time than 82, so the targeted 82 row comes second in the sent list.
        int at = mine.getHeaderViewsCount() + mine.getFooterViewsCount() + 1; // 周二培训
        // The long-click listener is called directly, which raises the delete question for that
        // position.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, at, at);
        sent(83, "周三检查", "2026-12-15 08:00:00"); // sent a moment ago; its reply comes while the question is open
        // Before the question is answered, a 200016 event arrives for row 83's local id and the
        // list is idled. The confirm must still delete the row captured at the long-press.
        jni.HanderRecvMsg(200016, 0, Integer.parseInt(value("SELECT ID FROM qihua_noticeinfo WHERE ServID=83")), "", "", "");
        idle(200);
        confirm();
        // group_concat over Deleted, ordered by ServID, gives 0 for 81 and 1 for 82, so only the
        // long-pressed row is deleted.
        assertEquals("0|1", value("SELECT group_concat(Deleted,'|') FROM (SELECT Deleted FROM qihua_noticeinfo WHERE ServID IN (81,82) ORDER BY ServID)"));
    }

    private static int rows(ListView list) {
        // Counts data rows only. For example, 2 items with one header and one footer make 4 in the
        // adapter and 2 here.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theNoticeHubListsWhatReachedMeAndSearchesIt() throws Exception {
        received(81, "2", "停电通知");
        received(82, "2", "植树活动");
        received(83, "0", "冬季防火"); // an announcement: not in this hub
        MessageofMoreActivity hub = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        idle(200);
        ListView list = (ListView) hub.findViewById(R.id.lv_message_left);
        assertEquals(2, rows(list));
        ((TextView) hub.findViewById(R.id.search_news)).setText("停电");
        // The filter may apply after the text change, so the test polls up to 50 rounds of 200 ms,
        // about 10 s, before the final check.
        for (int i = 0; i < 50 && rows(list) != 1; i++) idle(200);
        assertEquals(1, rows(list));
    }

    @Test
    public void anOpenedSurveyIsReadAndAppMessagesFilterByApp() throws Exception {
        received(91, "1", "职工满意度调查");
        com.ixvivik.qihua.uimore.SurveyofMoreActivity surveys = Robolectric.buildActivity(com.ixvivik.qihua.uimore.SurveyofMoreActivity.class).setup().get();
        idle(200);
        ListView list = (ListView) surveys.findViewById(R.id.lv_survey);
        assertEquals(1, rows(list));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        idle(200);
        assertEquals(WebViewActivity.class.getName(), shadowOf(surveys).getNextStartedActivity().getComponent().getClassName());
        // Opening the survey row is expected to mark the stored notice as seen, with SeeFlag set
        // to 1.
        assertEquals("1", QIhuaAPP.getInstance().dbSevice().getNoticeByServId(91).SeeFlag);

        jni.DBExecSql("INSERT INTO qihua_appmessage(fromacc,fromname,msgdesc,msgtime,servtype,SeeFlag) VALUES('wangwu','王五','新闻待审核','2026-12-16 07:20:00',1,0)");
        jni.DBExecSql("INSERT INTO qihua_appmessage(fromacc,fromname,msgdesc,msgtime,servtype,SeeFlag) VALUES('wangwu','王五','会议请假','2026-12-16 07:21:00',4,0)");
        com.ixvivik.qihua.uimore.AppMessageActivity apps = Robolectric.buildActivity(com.ixvivik.qihua.uimore.AppMessageActivity.class).setup().get();
        idle(200);
        ListView msgs = (ListView) apps.findViewById(R.id.lv_app_msg);
        assertEquals(2, rows(msgs));
        apps.findViewById(R.id.iv_filter).performClick();
        ListView filters = (ListView) apps.findViewById(R.id.filter_list);
        assertTrue(filters.isShown());
        filters.performItemClick(null, 2, 2); // 会议
        idle(200);
        // After the filter is picked, only one of the two seeded app messages remains.
        assertEquals(1, rows(msgs));
    }

    private static NewsVo mine(DBServiceNews news, String subject) {
        // Looks through the sent news by subject and returns the first match. If none matches, it
        // fails the test with the subject.
        for (NewsVo n : news.getSendNews()) if (n.Subject.equals(subject)) return n;
        throw new AssertionError(subject + " is not among my news");
    }

    @Test
    public void aFavouriteIsRemovedHereAndOnTheServer() throws Exception {
        QIhuaAPP.hasGetCollection = false;
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        idle(200);
        ListView list = (ListView) a.findViewById(R.id.collect_list);
        assertEquals(1, list.getAdapter().getCount());
        // The listener is called with a freshly inflated row, and the popup it raises is read from
        // the application shadow.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        idle(200);
        assertEquals(0, list.getAdapter().getCount());
        // The collection is requested again through jni after the delete. An empty local list
        // afterwards is the check that the server also lost the favourite.
        jni.GetCollection();
        idle(200);
        assertEquals(0, QIhuaAPP.getInstance().dbSevice().getCollectInfos().size());
    }
}
