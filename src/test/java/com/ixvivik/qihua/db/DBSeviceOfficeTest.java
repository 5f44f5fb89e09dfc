/*
 * Tests DBSevice's office features: notices and meeting notices, approval items linked to notices
 * or flows, application and approval flow lists, comments and telephone-notice replies, reminders,
 * meeting minutes and telephone notices. Before each test a user, five notices and four flows are
 * inserted; other tests add their own rows. Most assertions show that deleted rows are left out,
 * that lists come newest first, and that lookups of missing ids give null.
 */
package com.ixvivik.qihua.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.YqflowInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notices, meeting minutes, approval items, flows, reminders and telephone notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSeviceOfficeTest extends DBSeviceRun {

    /**
     * Notice 1 is plain, 2 revoked, 3 deleted, 4 sent by me (SendFlag '1'), 5 a type-2 meeting
     * notice with server ID 15.
     */
    @Before
    public void data() {
        sql("insert into qihua_userinfo (UserID, Account, Name) values (101, 'zhang', 'Zhang')");
        sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, SendFlag, CreateTime, Deleted, Revoke) values"
                + " (1, 11, '0', 0, 'Old', '0', '2024-01-01', '0', '0'), (2, 12, '0', 0, 'New', '0', '2024-02-01', '0', '1'),"
                + " (3, 13, '0', 0, 'Gone', '0', '2024-03-01', '1', '0'), (4, 14, '0', 0, 'Mine', '1', '2024-03-01', '0', '0'),"
                + " (5, 15, '2', 1, 'Meeting', '0', '2024-03-02', '0', '0')");
        // Flow 1 is pending and revoked with server ID 77; flows 2 and 3 have handlestate 4 and
        // types 2 and 1; flow 4 matches flow 3 except that sendFlag is 0.
        sql("insert into qihua_flowinfo (ID, servID, flowtype, sendFlag, handlestate, revoke, crtime) values (1, 77, 1, 1, 0, 1, '2024-01-01'),"
                + " (2, 78, 2, 1, 4, 0, '2024-01-02'), (3, 79, 1, 1, 4, 0, '2024-01-03'), (4, 80, 1, 0, 4, 0, '2024-01-04')");
    }

    /**
     * Keeps list order so subject lists can be compared in order.
     */
    private static List<String> subjects(List<Notice> l) {
        List<String> out = new ArrayList<String>();
        for (Notice n : l) out.add(n.Subject);
        return out;
    }

    /**
     * Keeps list order so id lists can be compared in order.
     */
    private static List<Integer> ids(List<YqflowInfo> l) {
        List<Integer> out = new ArrayList<Integer>();
        for (YqflowInfo f : l) out.add(f.ID);
        return out;
    }

    @Test
    public void noticeBoxesLeaveOutDeletedNewestFirst() {
        // Type 0 with flag 0 gives New (February) then Old (January), leaving out deleted notice 3
        // and sent notice 4, which the flag-1 call returns.
        assertEquals(Arrays.asList("New", "Old"), subjects(db.getNoticeByType(0, 0)));
        assertEquals(Arrays.asList("Mine"), subjects(db.getNoticeByType(0, 1)));
        assertEquals(Arrays.asList("Old"), subjects(db.searchNoticeByType(0, 0, "Ol")));
        assertEquals(Arrays.asList("Meeting"), subjects(db.getNoticeMeeting(0)));
        // 2 counts Old and New; after one is marked read and the other deleted, none are unread
        // and only Old lists.
        assertEquals(2, db.getNoticeNoReadCountByType(0));
        db.setNoticeToReadById(1);
        db.delNoticeById(2);
        assertEquals(0, db.getNoticeNoReadCountByType(0));
        assertEquals(Arrays.asList("Old"), subjects(db.getNoticeByType(0, 0)));
        assertNull(db.getNoticeById(99));
        // Lookup by server ID 15 reaches notice 5.
        assertEquals("Meeting", db.getNoticeByServId(15).Subject);
    }

    @Test
    public void noticeFlagsAreNeverNull() {
        // Null SeeFlag, Revoke and SendStatus come back as the string "0".
        sql("insert into qihua_noticeinfo (ID, Type, Subject, SeeFlag, Revoke, SendStatus, SendFlag, Deleted) values (6, '1', 'Survey', null, null, null, '0', '0')");
        Notice n = db.getNoticeById(6);
        assertEquals("0", n.Revoke);
        assertEquals("0", n.SeeFlag);
        assertEquals("0", n.SendStatus);
    }

    @Test
    public void approvalItemsCarryTheItemTheyAreAbout() {
        // Items 1 and 3 refer to notice server ID 15 (servtype 2), items 2 and 4 to flow server ID
        // 77 (servtype 3); 1 and 2 are pending (State 0), 3 and 4 handled.
        sql("insert into qihua_approvemsg (ID, servtype, ServID, State, msgtime) values (1, 2, 15, 0, '1'), (2, 3, 77, 0, '2'), (3, 2, 15, 1, '3'), (4, 3, 77, 3, '4')");
        // Both pending items come back, the flow item (msgtime '2') before the notice item ('1'),
        // each with its linked object: flow 77 has revoke 1 and notice 15 is Meeting.
        List<ApproveMsg> l = db.getApprovalMsgAll(0, 0);
        assertEquals(2, l.size());
        assertEquals(1, l.get(0).yqflowInfo.revoke);
        assertEquals("Meeting", l.get(1).notice.Subject);
        // A first argument of 3 keeps only the flow-type item.
        assertEquals(1, db.getApprovalMsgAll(3, 0).size());
        assertEquals(2, db.getApprovalMsgAll(0, 1).size()); // handled: agreed and rejected alike
        assertNull(db.getApprovalMsg(99));
    }

    @Test
    public void applicationListsTakeTheStateFirst() {
        // State 4 and type 1 give flow 3 but not flow 4, whose sendFlag is 0; state 0 with type 2
        // still gives flow 2, whose handlestate is 4.
        assertEquals(Arrays.asList(3), ids(db.getMyApplyFlowInfo(4, 1)));
        assertEquals(Arrays.asList(2), ids(db.getMyApplyFlowInfo(0, 2)));
        assertEquals(Arrays.asList(), ids(db.getMyApplyFlowInfo(1, 0)));
        // User 101 agreed on flow 2 (state 1) and has not yet acted on flow 3 (state 0).
        sql("insert into qihua_flowapproval (flowID, userid, state) values (2, 101, 1), (3, 101, 0)");
        // The returned flow carries handlestate 1, user 101's approval state, rather than the
        // flow's stored 4.
        List<YqflowInfo> agreed = db.getMyApprovalFlowInfo(2, 0, 101);
        assertEquals(Arrays.asList(2), ids(agreed));
        assertEquals(1, agreed.get(0).handlestate);
        assertEquals(2, db.getMyApprovalFlowInfo(0, 0, 101).size());
        // No approval row for user 999 gives null; an unknown subtype still gives an object with
        // an empty name.
        assertNull(db.getflowapprovalState(2, 999));
        assertEquals("", db.getFlowSubtypeByTypeID(1, 9).name);
    }

    @Test
    public void commentsAndRepliesCarryTheirWriter() {
        // The comment is tied to its writer by userID and the reply by account; both resolve to
        // user 101.
        sql("insert into qihua_flowtext (msgID, userID, content) values (2, 101, 'ok')");
        sql("insert into qihua_telnoticereply (account, MsgID, SendContent, CreateTime) values ('zhang', 5, 'sick', '1')");
        assertEquals("Zhang", db.getFlowMessageByFlowID(2).get(0).userInfor.Name);
        assertEquals("Zhang", db.getReplyByTelNoticeID(5).get(0).userInfor.Name);
        assertEquals("sick", db.getNotJoinReason("zhang", 5));
        assertEquals(1, db.getTelNoticeReplyCount(5));
    }

    @Test
    public void remindersMinutesAndTelNoticesLeaveOutDeleted() {
        // Reminder 2 is deleted; notice 15 has send reminders of types 3 and 2; minute 3 is
        // deleted, 1 sent for notice 15, 2 unsent; telephone notice 2 is deleted.
        sql("insert into qihua_recvremind (ID, Subject, Deleted) values (1, 'a', 0), (2, 'b', 1)");
        sql("insert into qihua_sendremind (NotifyId, RemindType) values (15, 3), (15, 2)");
        sql("insert into qihua_confsummary (id, noticeid, SendFlag, Deleted) values (1, 15, 1, 0), (2, 16, 0, 0), (3, 15, 1, 1)");
        sql("insert into qihua_telnotice (ID, ServID, Subject, sendflag, Deleted) values (1, 21, 'call', 0, 0), (2, 22, 'old', 0, 1)");
        assertEquals(1, db.getRecvRemindAll().size());
        assertEquals(1, db.getUnreadRecvRemindCount());
        db.deleteRecvremind(1);
        assertEquals(0, db.getRecvRemindAll().size());
        assertEquals(1, db.getSendRemindAll(15, 3).size());
        // Only minute 1 is both sent and not deleted; the deleted minute for notice 15 leaves the
        // send check at 1.
        assertEquals(1, db.getMinutesByType(true).size());
        assertEquals(1, db.getMeetingSummaryisSend(15));
        assertNull(db.getSummaryByNoticeServerID(99));
        assertEquals(1, db.getTelNotice(0).size());
        assertNull(db.getTelNoticeByServId(99));
    }
}
