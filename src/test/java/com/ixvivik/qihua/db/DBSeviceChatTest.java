/*
 * Exercises DBSevice's chat storage against rows inserted before each test: three users, chat
 * group 9 with all three as members, and messages of three kinds: direct messages between me and
 * peer, one message to group g9, and service rows (isservice 1) keyed by servicetype and msgid.
 * Each test calls DBSevice queries or updates and checks the contents, order and counts that
 * follow from those rows, so a change to the fixture shifts the expected values.
 */
package com.ixvivik.qihua.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvivik.qihua.enty.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat messages, dialogs, chat groups and common groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSeviceChatTest extends DBSeviceRun {

    /**
     * JUnit runs the inherited openDatabase before this method, so these inserts land in the new
     * database made for each test.
     */
    @Before
    public void data() {
        // The user_icon values are what a group's image list is built from in the dialog-list
        // test.
        sql("insert into qihua_userinfo (UserID, Account, Name, user_icon) values (1, 'me', 'Me', 'm.png'), (2, 'peer', 'Peer', 'p.png'), (3, 'other', 'Other', 'o.png')");
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount) values (9, 'g9', 'Team', 'other')");
        // SortOrder puts peer 1, me 2, other 3; the dialog-list test expects icons p, m, o, so the
        // images follow SortOrder rather than UserID.
        sql("insert into qihua_chatgroupuser (GroupID, UserID, Account, SortOrder) values (9, 1, 'me', 2), (9, 2, 'peer', 1), (9, 3, 'other', 3)");
        // Peer sent two unseen messages ('hi', 'again') and me sent one seen ('yo'); the group
        // message mentions @Me and is unseen; the service rows are type 0 with msgid 5 and 6 and
        // type 4 with msgid 6 and 7, and crtime decides which row is newest.
        sql("insert into qihua_message (totype, fromuser, touser, content, seeflag, isservice, servicetype, msgid, crtime) values"
                + " (0, 'peer', 'me', 'hi', 0, 0, 0, 0, '2024-01-01 10:00:00'), (0, 'me', 'peer', 'yo', 1, 0, 0, 0, '2024-01-01 10:01:00'),"
                + " (0, 'peer', 'me', 'again', 0, 0, 0, 0, '2024-01-01 10:02:00'), (1, 'other', 'g9', '@Me look', 0, 0, 0, 0, '2024-01-01 09:00:00'),"
                + " (0, null, null, null, 0, 1, 0, 5, '2024-01-01 08:00:00'), (0, null, null, null, 0, 1, 0, 6, '2024-01-01 08:30:00'),"
                + " (0, null, null, null, 0, 1, 4, 6, '2024-01-01 07:00:00'), (0, null, null, null, 0, 1, 4, 7, '2024-01-01 07:30:00')");
    }

    /**
     * Keeps the returned order, so assertions check ordering as well as membership.
     */
    private static List<String> contents(ArrayList<Message> l) {
        List<String> out = new ArrayList<String>();
        for (Message m : l) out.add(m.content);
        return out;
    }

    @Test
    public void messageListHasTheNewestRowOfEachDialogWithItsPeerOrGroup() {
        // Four tiles are expected, newest first: the peer dialog ('again', 10:02), g9 (09:00), the
        // type-0 service tile (msgid 6, 08:30) and the type-4 tile (07:30).
        ArrayList<Message> list = db.GetNewMessageList("me");
        assertEquals(4, list.size());
        assertEquals("again", list.get(0).content);
        assertEquals("peer", list.get(0).account);
        assertEquals("Peer", list.get(0).userInfor.Name);
        // 2 matches the two seeflag-0 messages from peer; 'yo' has seeflag 1.
        assertEquals(2, list.get(0).MessageCont);
        assertEquals("g9", list.get(1).chatGroup.GroupAccount);
        assertEquals(Arrays.asList("p.png", "m.png", "o.png"), list.get(1).chatGroup.images);
        assertEquals(6, list.get(2).msgid.intValue());
    }

    @Test
    public void pagesAreNewestFirstFromPageAndExtraOffset() {
        // The page arguments act as page index, page size and extra offset: page 1 of size 2 holds
        // only 'hi', and offset 1 skips 'again' to give 'yo', 'hi'.
        assertEquals(Arrays.asList("again", "yo"), contents(db.GetListUserMessge("me", "peer", 0, 2, 0)));
        assertEquals(Arrays.asList("hi"), contents(db.GetListUserMessge("me", "peer", 1, 2, 0)));
        assertEquals(Arrays.asList("yo", "hi"), contents(db.GetListUserMessge("me", "peer", 0, 2, 1)));
        assertEquals(Arrays.asList("@Me look"), contents(db.GetListUserMessge("g9", 0, 20, 0)));
        assertEquals(Arrays.asList("again", "yo"), contents(db.GetUnReadMessges("me", "peer", 1, 1)));
        // Of the dialog's three contents only 'hi' contains "h".
        assertEquals(Arrays.asList("hi"), contents(db.GetListUserSeachMessge("me", "peer", "h")));
    }

    @Test
    public void readMarksAndLastShownMessage() {
        // The unseen g9 message holds '@Me', so it counts until the read mark; afterwards the same
        // check gives false.
        assertTrue(db.isHasAtMessage("g9", "me"));
        db.updateMessageSeeFlagRead(1, "g9");
        assertFalse(db.isHasAtMessage("g9", "me"));
        // No stored value reads as 0; the second update replaces the first.
        assertEquals(0, db.getLastMsgId("peer"));
        db.updateLastMsgId("peer", 3);
        db.updateLastMsgId("peer", 4);
        assertEquals(4, db.getLastMsgId("peer"));
        assertNull(db.GetUserMessage(99));
    }

    @Test
    public void deletingADialogAndAServiceEntry() {
        // After both deletions only two tiles remain, g9 first because 09:00 is newer than 07:30.
        db.DeleteUserMessageId("peer", "me");
        db.DeleteServiceMessage(6); // the type-0 tile; the type-4 tile shows its newer row, msgid 7
        ArrayList<Message> list = db.GetNewMessageList("me");
        assertEquals(2, list.size());
        assertEquals("g9", list.get(0).chatGroup.GroupAccount);
        assertEquals(7, list.get(1).msgid.intValue());
    }

    @Test
    public void groupsCarryTheirMembersOwnerFirst() {
        // A missing group account gives null; 3 is the number of member rows for group 9.
        assertNull(db.GetChatGroupAccont("nope"));
        assertEquals(3, db.GetChatGroupCount(9));
        // Passing the owner's account puts that member first, although SortOrder ranks them last.
        assertEquals("other", db.GetChatGroupAllPerson(9, "other").get(0).Account);
        assertEquals(1, db.searchChatGroupPerson(9, "other", 0, "Pe").size());
        // Common groups live in their own tables; group 1 holds a colleague and an outside number
        // (isInCompany 1), and both count as members.
        sql("insert into qihua_comgroup (GroupID, GroupAccount, Groupname) values (1, 'c1', 'Friends')");
        sql("insert into qihua_comgroupuser (GroupId, Account, Name, isInCompany) values (1, 'peer', 'Peer', 0), (1, '13900000000', 'Ext', 1)");
        assertEquals(2, db.getCommGroupById(1).GroupMembers.size());
        assertEquals(2, db.getComGroups().get(0).GroupMembers.size());
        // A group id with no row gives null.
        assertNull(db.getCommGroupById(2));
    }
}
