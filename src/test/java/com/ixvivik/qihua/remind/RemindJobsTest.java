/*
 * Exercises reminder and telephone-notice screens as the signed-in user of the remind fixture and
 * checks the views and rows they leave. Screens are opened with open, and the activity a tap
 * starts is picked up with started or next. Asserts wait with until or waitFor before reading
 * lists or the database. Pager screens reuse list IDs across pages, so all and row find a list by
 * walking the view tree and ordering the matches by their parent's left edge.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.ixvivik.qihua.R;
import com.ixvivik.qihua.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.telNotice.AddTelNoticeActivity;
import com.ixvivik.qihua.telNotice.FsfwActivity;
import com.ixvivik.qihua.telNotice.ReplyActivity;
import com.ixvivik.qihua.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.telNotice.TelNoticeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Reminder and telephone-notice jobs from the screens a user reaches, as 陈一 on remind-server.sql. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    @Before
    public void setUp() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
    }

    /** The views with this id on a, in layout order (the pager's pages share their list ids). */
    private static List<View> all(View v, int id, List<View> found) {
        // Pre-order walk, so a parent comes before its children, and every match goes into the one
        // found list.
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, found);
        return found;
    }

    /** Taps row position of the list with this id on the n-th page of a's pager. */
    private static void row(Activity a, int id, int n, int position) throws InterruptedException {
        List<View> lists = all(a.getWindow().getDecorView(), id, new ArrayList<>());
        // Pages lie side by side, so sorting by the parent's left edge puts page 0 first and lets
        // n pick a page.
        lists.sort((x, y) -> ((View) x.getParent()).getLeft() - ((View) y.getParent()).getLeft());
        ListView list = (ListView) lists.get(n);
        // Waits until the adapter holds the wanted data row beyond headers and footers.
        until(() -> list.getAdapter().getCount() > position + list.getHeaderViewsCount() + list.getFooterViewsCount());
        int p = position + list.getHeaderViewsCount();
        // Passes the inflated row view so that a listener reading the clicked view gets one.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle(50);
    }

    /** The telephone notice from 林二 (ReminderTest.TEL, or that row as given), opened from the received list. */
    private static TelNoticeDetailActivity received(String tel) throws InterruptedException {
        // Inserts the notice row, then taps the first data row on the list's first page.
        sql(tel);
        TelNoticeActivity list = open(TelNoticeActivity.class, new Intent());
        row(list, R.id.tel_notice_list, 0, 0);
        return open(TelNoticeDetailActivity.class, started(TelNoticeDetailActivity.class));
    }

    @Test
    public void joinThenUndecided() throws Exception {
        TelNoticeDetailActivity detail = received(ReminderTest.TEL);
        tap(detail.findViewById(R.id.tel_notice_join));
        until(() -> text(detail, R.id.mychoice).equals("参加"));
        assertEquals("参加", text(detail, R.id.mychoice));
        tap(detail.findViewById(R.id.change_mychoice));
        tap(detail.findViewById(R.id.tel_notice_wait));
        until(() -> text(detail, R.id.mychoice).equals("待定"));
        assertEquals("待定", text(detail, R.id.mychoice));
        // ifnull is needed because a NULL Joined would make NOT LIKE NULL and drop the row, even
        // though "chen" has not joined.
        assertEquals(1, count("SELECT count(*) FROM qihua_telnotice WHERE ServID=50 AND NotDecide LIKE '%chen%' AND ifnull(Joined,'') NOT LIKE '%chen%'"));
    }

    @Test
    public void aReplyJoinsTheThread() throws Exception {
        TelNoticeDetailActivity detail = received(ReminderTest.TEL);
        tap(detail.findViewById(R.id.reply_parent));
        ReplyActivity reply = open(ReplyActivity.class, started(ReplyActivity.class));
        ((EditText) reply.findViewById(R.id.reply_content)).setText("准时到");
        tap(reply.findViewById(R.id.reply_send));
        ListView thread = (ListView) reply.findViewById(R.id.reply_list);
        until(() -> thread.getAdapter().getCount() > thread.getHeaderViewsCount() + thread.getFooterViewsCount());
        // Reopens the reply screen with the notice's local ID taken from the detail's "TelNotice"
        // extra, falling back to 0. The reply must therefore come from storage, not from the first
        // screen's list.
        ReplyActivity again = open(ReplyActivity.class, new Intent().putExtra("id", detail.getIntent().getSerializableExtra("TelNotice") == null ? 0
                : ((com.ixvivik.qihua.enty.TelNotice) detail.getIntent().getSerializableExtra("TelNotice")).ID));
        ListView kept = (ListView) again.findViewById(R.id.reply_list);
        until(() -> kept.getAdapter().getCount() > kept.getHeaderViewsCount() + kept.getFooterViewsCount());
        assertEquals(1, kept.getAdapter().getCount() - kept.getHeaderViewsCount() - kept.getFooterViewsCount());
    }

    /** The names a recipients list shows, in order. */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        // Reads the wrapped adapter, so header and footer views are never counted.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) s.append(((TextView) rows.getView(i, null, list).findViewById(R.id.txtName)).getText()).append(' ');
        return s.toString();
    }

    @Test
    public void theRecipientsListNamesEachOneAPageAtATime() throws Exception {
        // The expected order is the three original recipients, then 用户1 to 用户20.
        StringBuilder more = new StringBuilder(), all = new StringBuilder("陈一 徐三 何四 ");
        for (int i = 1; i <= 20; i++) {
            // User IDs 401 to 420, with accounts u1 to u20, appended to the notice's recipients so
            // that it has 23 in all.
            sql("INSERT INTO qihua_userinfo(CompID,UserID,Account,Name) VALUES(9," + (400 + i) + ",'u" + i + "','用户" + i + "')");
            more.append(",u").append(i);
            all.append("用户").append(i).append(' ');
        }
        TelNoticeDetailActivity detail = received(ReminderTest.TEL.replace("'chen,xu,he'", "'chen,xu,he" + more + "'"));
        tap(detail.findViewById(R.id.fsfw));
        ListView list = next(FsfwActivity.class).findViewById(R.id.fsfw_list);
        // split drops the trailing empty string, so length equals the number of names: 20 after
        // the first page, 23 after the second.
        waitFor(() -> names(list).split(" ").length == 20); // the first page
        list.setSelection(list.getCount() - 2); // scrolled to the last one, above the footer
        idle(50);
        tap(list.getChildAt(list.getChildCount() - 1)); // the footer loads the next page
        waitFor(() -> names(list).split(" ").length == 23);
        assertEquals(all.toString(), names(list));
        assertEquals(0, list.getFooterViewsCount()); // the last page turned load-more off
    }

    @Test
    public void aNewTelephoneNoticeKeepsTheVoiceRecordedByAHeldPress() throws Exception {
        // Installs the test microphone before the add screen opens.
        com.ixvivik.qihua.stub.Microphone.install();
        TelNoticeActivity list = open(TelNoticeActivity.class, new Intent());
        tap(list.findViewById(R.id.phone_notice_add));
        AddTelNoticeActivity add = open(AddTelNoticeActivity.class, started(AddTelNoticeActivity.class));
        ((TextView) add.findViewById(R.id.phone_notice_title)).setText("周五消防演练");
        View record = add.findViewById(R.id.btn_luyin);
        hold(record, 2500);
        idle(1000); // the recording ends 500 ms after the release
        // Accepts 2" or 3" for a 2.5-second hold, whichever way the shown length rounds.
        waitFor(() -> ((TextView) add.findViewById(R.id.record_time)).getText().toString().matches("[23]\""));
        tap(add.findViewById(R.id.title_layout_leftRel));
        confirm();
        // Going back and confirming saves a draft (draftflag 1) that keeps an audio length of at
        // least 2.
        waitFor(() -> count("SELECT count(*) FROM qihua_telnotice WHERE draftflag=1 AND Subject='周五消防演练' AND audioduration>=2") == 1);
        assertEquals(true, new java.io.File(value("SELECT audiofile FROM qihua_telnotice WHERE Subject='周五消防演练'")).length() > 0);
    }

    @Test
    public void colleaguesPickedInTheChooserGetTheReminder() throws Exception {
        tap(open(RemindActivity.class, new Intent()), R.id.remind_add);
        AddRemindActivity add = next(AddRemindActivity.class);
        ((EditText) add.findViewById(R.id.remind_description)).setText("交周报");
        tap(add.findViewById(R.id.set_txfw));
        choose(add, "徐三");
        assertEquals(true, text(add, R.id.fsfw_name).contains("徐三"));
        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        started(RemindActivity.class);
        // Wrapping RecvUsers in commas makes '%,xu,%' match "xu" as a whole entry in any position.
        // For example, 'chen,xu' becomes ',chen,xu,', which matches.
        assertEquals(1, count("SELECT count(*) FROM qihua_sendremind WHERE Subject='交周报' AND ',' || RecvUsers || ',' LIKE '%,xu,%' AND sendfail=0"));
    }

    /** Picks the colleague named name in the chooser that from opened, and hands the choice back. */
    private static void choose(Activity from, String name) throws InterruptedException {
        // The chooser's intent is kept so that its result can be handed back to from at the end.
        Intent asked = started(Message_Choose.class);
        Message_Choose choose = open(Message_Choose.class, asked);
        ((EditText) choose.findViewById(R.id.choose_search_edit)).setText(name);
        ListView found = (ListView) choose.findViewById(R.id.choose_search_listview);
        until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // Ticks the first search result's checkbox on an inflated row.
        found.getAdapter().getView(0, null, found).findViewById(R.id.Check1).performClick();
        tap(choose.findViewById(R.id.choose_btn_yes));
        shadowOf(from).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle(50);
    }

    @Test
    public void mySentReminderOpensFromItsListWithItsTimesAndPeople() throws Exception {
        sql("INSERT INTO qihua_sendremind(ID,ServID,RemindType,SendName,Subject,CreateTime,RecvUsers,SendUser,StopTime)"
                + " VALUES(40,940,1,'陈一','交月报','2026-12-16 07:00:00','lin,xu,he','chen','2099-01-01 12:00:00')");
        // One remind time with method '1', which the details screen shows as a popup reminder.
        sql("INSERT INTO qihua_reminddetail(remindid,starttime,method) VALUES(40,'2026-12-16 08:00:00','1')");
        RemindActivity inbox = open(RemindActivity.class, new Intent());
        tap(inbox, R.id.remind_sent);
        ListView sent = null; // the sent page's list, the one on screen (the received page's empty list is hidden)
        // Keeps the visible list; if more than one were visible, the last one found would win.
        for (View l : all(inbox.findViewById(R.id.remind_pager), R.id.remind_list, new ArrayList<>())) if (l.getVisibility() == View.VISIBLE) sent = (ListView) l;
        tap(sent.getAdapter().getView(sent.getHeaderViewsCount(), null, sent));
        RemindDetailsActivity detail = next(RemindDetailsActivity.class);
        // The recipient label ends with a comma after the last name, and the count reads 3人.
        assertEquals("交月报|接收人：林二,徐三,何四,|3人", text(detail, R.id.tv_remind_content) + "|" + text(detail, R.id.recive_name) + "|" + text(detail, R.id.recive_num));
        ListView times = detail.findViewById(R.id.remind_type);
        waitFor(() -> times.getAdapter().getCount() == 1);
        assertEquals("弹窗提醒", ((TextView) times.getAdapter().getView(0, null, times).findViewById(R.id.tvType)).getText().toString());
        tap(detail, R.id.revicer_box);
        ListView people = next(SendScopePeopleListActivity.class).findViewById(R.id.people_list);
        assertEquals(3, people.getAdapter().getCount());
    }

    @Test
    public void aReminderForANoticeIsSentFromItsPage() throws Exception {
        // A plain notice (subtype 0) sent by another account, opened in the web view with its
        // stored record.
        sql("INSERT INTO qihua_noticeinfo(ServID,Type,subtype,Subject,Summary,URL,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime,recvusers)"
                + " VALUES(88,'2',0,'消防检查','周五检查','n88.html','lin','林二','0','0','1','0','2026-12-16 07:00:00','301,303')");
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("titleType", "tongzhi")
                .putExtra("data", com.ixvivik.qihua.QIhuaAPP.getInstance().dbSevice().getNoticeByServId(88)));
        tap(page.findViewById(R.id.title_layout_right_more));
        menu("提醒");
        AddRemindActivity add = open(AddRemindActivity.class, started(AddRemindActivity.class));
        ((EditText) add.findViewById(R.id.remind_description)).setText("记得参加消防检查");
        tap(add.findViewById(R.id.txfw_check2)); // remind me
        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        started(RemindActivity.class);
        // The reminder is linked by NotifyId 88 with RemindType 2, and ServID<>0 shows that it was
        // sent.
        assertEquals(1, count("SELECT count(*) FROM qihua_sendremind WHERE Subject='记得参加消防检查' AND NotifyId=88 AND RemindType=2 AND sendfail=0 AND ServID<>0"));
    }

    @Test
    public void anActivityReminderWithoutTextNamesTheRegistrationDeadline() throws Exception {
        // A subtype 2 notice with an answerTime, which the add screen turns into the hint's
        // deadline.
        sql("INSERT INTO qihua_noticeinfo(ServID,Type,subtype,Subject,Summary,URL,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime,recvusers,startTime,answerTime)"
                + " VALUES(90,'2',2,'冬季长跑','报名参加','n90.html','lin','林二','0','0','1','0','2026-12-16 07:00:00','301,303','2026-12-25 09:00','2026-12-20 18:00')");
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("titleType", "tongzhi")
                .putExtra("data", com.ixvivik.qihua.QIhuaAPP.getInstance().dbSevice().getNoticeByServId(90)));
        tap(page.findViewById(R.id.title_layout_right_more));
        menu("提醒");
        AddRemindActivity add = open(AddRemindActivity.class, started(AddRemindActivity.class));
        assertEquals("提醒描述：报名将于2026-12-20 18:00截止。截止时间到，不再发提醒。", ((EditText) add.findViewById(R.id.remind_description)).getHint().toString());
        tap(add.findViewById(R.id.txfw_check2)); // remind me
        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        until(() -> count("SELECT count(*) FROM qihua_sendremind WHERE NotifyId=90 AND ServID<>0") == 1);
        // With no text typed, the subject becomes the deadline sentence and StopTime becomes the
        // answerTime, on a row of RemindType 4.
        assertEquals("报名将于2026-12-20 18:00截止。|2026-12-20 18:00", value("SELECT Subject||'|'||StopTime FROM qihua_sendremind WHERE NotifyId=90 AND RemindType=4"));
    }

    @Test
    public void unreadTelephoneNoticesAndNoticesPopUp() throws Exception {
        sql(ReminderTest.TEL.replace(",1,0,1,'he')", ",0,0,1,'he')")); // unread
        open(TelNoticeActivity.class, new Intent());
        // Opening the notice list is what starts the popup.
        ScreenPopupActivity popup = open(ScreenPopupActivity.class, started(ScreenPopupActivity.class));
        assertEquals("您有1条电话通知|周五消防演练", text(popup, R.id.notice_title) + "|" + text(popup, R.id.notice_summary));
        tap(popup.findViewById(R.id.notice_detail_btn));
        assertEquals("telNotice", started(com.ixvivik.qihua.IntentSkipActivity.class).getStringExtra("flag"));
        sql("INSERT INTO qihua_noticeinfo(ServID,Type,subtype,Subject,Summary,URL,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime)"
                + " VALUES(89,'2',0,'消防检查','周五检查','n89.html','lin','林二','0','0','0','0','2026-12-16 07:00:00')");
        open(TelNoticeActivity.class, new Intent());
        popup = open(ScreenPopupActivity.class, started(ScreenPopupActivity.class));
        assertEquals("您有1条新通知|周五检查", text(popup, R.id.notice_title) + "|" + text(popup, R.id.notice_summary));
        idle(1100); // the detail button ignores taps within a second of the last
        tap(popup.findViewById(R.id.notice_detail_btn));
        assertEquals("notice", started(com.ixvivik.qihua.IntentSkipActivity.class).getStringExtra("flag"));
    }
}
