/*
 * Runs conferences from the meeting records screen, each test starting from an emptied
 * qihua_meeting table. opened lays out each started screen at phone size so pickers build their
 * rows, tick waits for a tree row and taps its box, and state reads a member's status from the
 * conference grid. One test picks a department, hangs a member up, invites another and ends the
 * meeting. The others seed an ended meeting through endedConference and hold it again, delete its
 * record, or add people while one colleague is hidden.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ConferenceCall;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.uimore.MeetingofMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conferences as 张三 of the demo data, from the meeting records: picked people, one hung up, an invitation, a record deleted and one held again. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {
    private QihuaJni jni;

    @Before
    public void setUp() throws Exception {
        jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        // Emptied so the records list shows only the meetings a test creates or inserts.
        jni.DBExecSql("delete from qihua_meeting");
    }

    /** The screen the app starts next, laid out as a phone would (the pickers make their pages then). */
    private static <T extends Activity> T opened(Class<T> cls) throws InterruptedException {
        // Measures with exact 720 by 1280 specs and lays out at that size, so adapters create
        // their pages and rows as on a phone.
        T a = next(cls);
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        return a;
    }

    /** Ticks the check box of the organisation tree's row (after the tree is there). */
    private static void tick(Activity a, int row, int box) throws InterruptedException {
        AdapterView<?> tree = (AdapterView<?>) a.findViewById(R.id.choose_organize_listview);
        // waitFor polls until the adapter has more rows than the index, so row exists before it is
        // tapped.
        waitFor(() -> tree.getAdapter().getCount() > row);
        tapRow(a, R.id.choose_organize_listview, row, box);
    }

    /** The call state under member i of the conference grid ("" in the conference). */
    private static String state(GridView grid, int i) {
        // Builds a fresh view for cell i by passing a null convertView, so the text reflects the
        // current member state.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.meeting_start_adapter_stateTv)).getText().toString();
    }

    @Test
    public void pickedPeopleHoldAConferenceAndAnotherIsInvited() throws Exception {
        MeetingofMoreActivity records = open(MeetingofMoreActivity.class, new Intent());
        tap(records, R.id.meet_add);
        ConferenceCall picker = opened(ConferenceCall.class);
        // Row 2 is 技术科, and its department box picks both of its members.
        tick(picker, 2, R.id.pCheck); // 技术科: 王五, 赵六
        tap(picker, R.id.choose_btn_yes);
        ConfirmationMeetingInforAcitvity confirm = opened(ConfirmationMeetingInforAcitvity.class);
        ((TextView) confirm.findViewById(R.id.EditContent)).setText("技术碰头");
        tap(confirm, R.id.Meeting_btn);
        MeettingStarting meeting = opened(MeettingStarting.class);
        GridView grid = (GridView) meeting.findViewById(R.id.gridView);
        assertEquals(3 + 1, grid.getAdapter().getCount()); // 张三, 王五, 赵六, then the cell that adds people
        waitFor(() -> state(grid, 1).equals("")); // 王五 entered
        // Selects 王五's cell first; the call-or-hang-up button then acts on that member.
        grid.performItemClick(null, 1, 1); // 王五: hang up
        tap(meeting, R.id.btn_callOrHangup);
        waitFor(() -> state(grid, 1).equals("未接通"));

        // The add-people cell is the last laid-out child of the grid.
        grid.performItemClick(null, grid.getChildCount() - 1, 0);
        ConferenceCall more = opened(ConferenceCall.class);
        tick(more, 1, 0); // 办公室 opens: 张三, 李四
        tick(more, 3, R.id.childCheck); // 李四
        tap(more, R.id.choose_btn_yes);
        // The picker was started for a result, so its result code and intent are handed to the
        // meeting by hand.
        shadowOf(meeting).receiveResult(shadowOf(meeting).getNextStartedActivityForResult().intent,
                shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        // 4 members plus the add-people cell.
        waitFor(() -> grid.getAdapter().getCount() == 4 + 1);
        tap(meeting, R.id.btnFooter);
        waitFor(meeting::isFinishing);
        // The meeting is marked ended (EndFlag 1) only after the screen closes, so the table is
        // polled until it is.
        waitFor(() -> "1".equals(value("select EndFlag from qihua_meeting where Subject = '技术碰头'")));
        // Pausing and resuming the records screen, as returning to it would, lets it reload its
        // list.
        controller(records).pause().resume(); // back on the records
        ListView list = (ListView) records.findViewById(R.id.meeting_fragment_listview);
        waitFor(() -> list.getAdapter().getCount() == 2); // a header row, then the meeting
        assertEquals("技术碰头", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Content)).getText().toString());
    }

    /** My ended conference 周例会 with 李四, in the conference records. */
    private ListView endedConference() throws Exception {
        // EndFlag 1 with an end time makes this an ended meeting, and its two members are inserted
        // under MeetingID 1.
        jni.DBExecSql("insert into qihua_meeting(ID,Creator,Subject,ConfId,ConfTermId,CreateTime,EndTime,EndFlag)"
                + " values(1,'zhangsan','周例会','123456','7123456','2026-12-15 09:00:00','2026-12-15 09:30:00',1)");
        for (String[] p : new String[][] {{"zhangsan", "张三", "13800000001"}, {"lisi", "李四", "13800000002"}}) {
            jni.DBExecSql("insert into qihua_meetinguser(MeetingID,Account,name,moble,isincompany) values(1,'" + p[0] + "','" + p[1] + "','" + p[2] + "',0)");
        }
        MeetingofMoreActivity records = open(MeetingofMoreActivity.class, new Intent());
        ListView list = (ListView) records.findViewById(R.id.meeting_fragment_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // a header row, then the meeting
        return list;
    }

    @Test
    public void anEndedConferenceIsHeldAgainAndItsRecordDeleted() throws Exception {
        ListView list = endedConference();
        list.performItemClick(null, 1, 1);
        ConfirmationMeetingInforAcitvity confirm = opened(ConfirmationMeetingInforAcitvity.class);
        tap(confirm, R.id.Meeting_btn);
        MeettingStarting meeting = opened(MeettingStarting.class);
        // The two stored members plus the add-people cell.
        assertEquals(2 + 1, ((GridView) meeting.findViewById(R.id.gridView)).getAdapter().getCount());
        tap(meeting, R.id.btnFooter);

        // The long-click listener is called directly with a null view for the meeting at row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm(); // "delete it?"
        // value returns null once no row matches, so this polls until the record is gone.
        waitFor(() -> value("select ID from qihua_meeting where ID = 1") == null);
    }

    @Test
    public void peopleAreAddedToAConferenceHeldAgainWithAColleagueHiddenFromTheDirectory() throws Exception {
        // A SeeFlag of 0 hides lisi from the directory, and adding people to a meeting that
        // includes him then shows the 用户不可见 toast.
        jni.DBExecSql("update qihua_userinfo set SeeFlag = 0 where Account = 'lisi'");
        ListView list = endedConference();
        list.performItemClick(null, 1, 1);
        ConfirmationMeetingInforAcitvity confirm = opened(ConfirmationMeetingInforAcitvity.class);
        tap(confirm, R.id.iv_add);
        opened(ConferenceCall.class);
        assertEquals("用户不可见", toast());
    }
}
