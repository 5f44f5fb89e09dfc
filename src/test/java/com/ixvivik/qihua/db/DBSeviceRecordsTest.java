/*
 * Tests DBSevice storage for conference meetings, the call log, the phone-book table, local
 * notifications, the file cabinet and saved collections. Unlike the other DBSevice tests there is
 * no shared fixture: each test inserts its own rows, then checks ordering, grouping, stored paths
 * and null results for missing ids.
 */
package com.ixvivik.qihua.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.MessageNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Conference calls, calls and phone book, local notifications, file cabinet, collections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSeviceRecordsTest extends DBSeviceRun {

    @Test
    public void meetingsNewestFirstWithTheirMembers() {
        // Daily is created after Weekly, so it lists first; Weekly has two members, one of them an
        // outside number (isincompany 1).
        sql("insert into qihua_meeting (ID, Subject, ConfId, CreateTime) values (1, 'Weekly', 'c1', '2024-01-01'), (2, 'Daily', 'c2', '2024-01-02')");
        sql("insert into qihua_meetinguser (MeetingID, Account, name, moble, isincompany) values (1, 'zhang', 'Zhang', 'zhang', 0), (1, '139', 'Ext', '139', 1)");
        ArrayList<Meeting> list = (ArrayList<Meeting>) db.GetMeetingList(0);
        assertEquals("Daily", list.get(0).Subject);
        assertEquals(2, list.get(1).Accounts.size());
        // With the time "2024-01-02" only the older meeting, Weekly, is returned.
        assertEquals("Weekly", db.GetMeetingListMore(0, "2024-01-02").get(0).Subject);
        assertEquals("Weekly", db.getConfSubjectByid(1));
        db.DeleteMeeTing();
        // DeleteMeeTing takes no arguments; afterwards no meeting with conf id c1 is found.
        assertEquals(0, db.GetMeetingFind("c1").size());
    }

    @Test
    public void callHistoryHasOneRowPerPeerWithItsCount() {
        sql("insert into qihua_userinfo (UserID, Account, Name) values (1, 'a', 'Ann')");
        // The log collapses to one entry per calluser: 'a' appears as its newest row, the third
        // inserted (ID 3), with count 2 and its user row attached; 'b' has no user row, so
        // userInfor is null.
        sql("insert into qihua_call (calluser, callnumber, calltime) values ('a', 'a', '2024-01-01'), ('b', '138', '2024-01-02'), ('a', 'a', '2024-01-03')");
        ArrayList<Call> list = db.dataGetCallList();
        assertEquals(2, list.size());
        assertEquals(3, list.get(0).ID);
        assertEquals(2, list.get(0).count);
        assertEquals("Ann", list.get(0).userInfor.Name);
        assertNull(list.get(1).userInfor);
        // Deleting by calluser 'a' leaves only the entry for 'b'.
        db.DeleteCallphone("a");
        assertEquals(1, db.dataGetCallList().size());
        assertNull(db.GetCallByCallNumber("none"));
    }

    @Test
    public void phoneBookContactFoundByAnyOfItsNumbers() {
        // The number column holds several comma-separated numbers: lookup matches a whole entry
        // ("222") but not a fragment ("22"), and the sort model splits the column into two
        // numbers.
        sql("insert into Qihua_LocalCall (id, number, name, litter) values ('1', '111,222', 'Ann', 'A')");
        assertEquals("Ann", db.getLocalContactFromQihua_LocalCall("222").Name);
        assertNull(db.getLocalContactFromQihua_LocalCall("22"));
        assertEquals(2, db.getSortModelFromQihua_LocalCall().get(0).numberList.size());
    }

    @Test
    public void localNotificationsKeepTextAsGivenNewestFirst() {
        // The same object is inserted twice with its subject changed; the quote and semicolon come
        // back unchanged, and the later insert lists first.
        MessageNotice n = new MessageNotice();
        n.subject = "it's; done";
        n.msgid = 1;
        db.instertToQihua_LocalNotication(n);
        n.subject = "second";
        db.instertToQihua_LocalNotication(n);
        ArrayList<MessageNotice> l = db.getAllNoticeFromQihua_LocalNotication();
        assertEquals("second", l.get(0).subject);
        assertEquals("it's; done", l.get(1).subject);
        db.clearQihua_LocalNotication();
        assertEquals(0, db.getAllNoticeFromQihua_LocalNotication().size());
    }

    @Test
    public void fileCabinetAndCollections() {
        // Class 2 is the child of class 1 and holds file 7.
        sql("insert into qihua_fileclass (id, subject, parentid) values (1, 'Root', 0), (2, 'Child', 1)");
        sql("insert into qihua_companyfile (id, filename, fileclass) values (7, 'a.doc', 2)");
        sql("insert into qihua_collect (id, subject, createtime) values (3, 'Saved', '2024-01-01')");
        assertEquals("Child", db.getCompanyfileClass(1).get(0).subject);
        // The saved local path is read back through the class listing rather than by file id.
        db.saveFileLocalPath(7, "/sdcard/a.doc");
        assertEquals("/sdcard/a.doc", db.getCompanyfileByClass(2).get(0).localpath);
        db.saveCollectFilePath(3, "/sdcard/b");
        assertEquals("/sdcard/b", db.getCollectInfoById(3).filepath);
        assertNull(db.getCollectInfoById(9));
    }
}
