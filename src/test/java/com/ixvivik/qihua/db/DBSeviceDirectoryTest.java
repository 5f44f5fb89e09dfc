/*
 * Checks DBSevice's user and department queries on a small organisation inserted before each test:
 * five departments (one pinned, one deleted, Sales under Office), three users that differ in
 * userstate and SeeFlag, and their employee rows. Lookups, searches and department listings are
 * compared with what those rows imply, including which users stay hidden unless asked for.
 */
package com.ixvivik.qihua.db;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Users and departments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSeviceDirectoryTest extends DBSeviceRun {

    @Before
    public void data() {
        // Department 3 is pinned (istop 1), 5 is Deleted, and 4 has ParentID 1, which gives the
        // Office->Sales path.
        sql("insert into qihua_department (DeptID, ParentID, Deptname, SortOrder, istop, topTime, Deleted) values (1, 0, 'Office', 2, 0, null, 0),"
                + " (2, 0, 'Board', 1, 0, null, 0), (3, 0, 'Pinned', 3, 1, '2024-01-01 10:00:00', 0), (4, 1, 'Sales', 1, 0, null, 0), (5, 0, 'Gone', 0, 0, null, 1)");
        // 101 has userstate 0 and SeeFlag 1, 102 has userstate 1, 103 has SeeFlag 0; these flags
        // decide which lookups return each user.
        sql("insert into qihua_userinfo (UserID, Account, Name, FullSpell, Mobile, userstate, SeeFlag, Deleted) values (101, 'zhang', 'Zhang San', 'zhangsan',"
                + " '13800000001', 0, 1, 0), (102, 'li', 'Li Si', 'lisi', '13800000002', 1, 1, 0), (103, 'wang', 'Wang Wu', 'wangwu', '13800000003', 0, 0, 0)");
        // 101 and 103 sit in Sales (4) and 102 in Office (1); only 101 has a Position.
        sql("insert into qihua_employees (UserID, DeptID, Position, SortOrder) values (101, 4, 'Lead', 1), (102, 1, null, 2), (103, 4, null, 3)");
    }

    /**
     * Keeps the returned order so order-sensitive assertions can compare lists.
     */
    private static List<Integer> ids(ArrayList<UserInfor> users) {
        List<Integer> l = new ArrayList<Integer>();
        for (UserInfor u : users) l.add(u.UserID);
        return l;
    }

    @Test
    public void lookupGivesNullForMissingAndOnRequestForHiddenUsers() {
        assertEquals("Zhang San", db.getUserInfor("zhang").Name);
        assertEquals("zhang", db.getUserInfor(101).Account);
        assertNull(db.getUserInfor("nobody"));
        assertNull(db.getUserInfor(999));
        // 103 has SeeFlag 0: the one-argument lookup still finds it, while passing false gives
        // null.
        assertNotNull(db.getUserInfor("wang"));
        assertNull(db.getUserInfor("wang", false));
        assertEquals("li", db.getUserByMobel("13800000002").Account);
    }

    @Test
    public void searchLeavesOutHiddenAndNotLoggedInUsersUnlessAsked() {
        // "138" is in all three mobiles; by default only 101 comes back, passing true adds 102
        // (userstate 1) ahead of it, and 103 (SeeFlag 0) stays out either way.
        assertEquals(Arrays.asList(101), ids(db.getFIndUserInfor("138")));
        assertEquals(Arrays.asList(102, 101), ids(db.getFIndUserInfor("138", true)));
    }

    @Test
    public void topDepartmentsPinnedFirstThenBySortOrderWithoutDeleted() {
        List<String> names = new ArrayList<String>();
        for (Department d : db.getAllParrentDepartment()) names.add(d.Deptname);
        // Pinned comes first despite SortOrder 3, then Board (1) and Office (2); Sales has a
        // parent and Gone is deleted.
        assertEquals(Arrays.asList("Pinned", "Board", "Office"), names);
    }

    @Test
    public void departmentPathJobAndMembers() {
        // The full path runs from the top department down to the user's own, joined by "->"; the
        // display form keeps only the last; an unknown user gives "".
        assertEquals("Office->Sales", db.getUserDeptStrAll(101));
        assertEquals("Sales", db.getUserDeptStrDisplay(101));
        assertEquals("", db.getUserDeptStrAll(999));
        assertEquals("Lead", db.getUserJob(101, 4));
        // Department 1 directly holds only 102; the recursive form adds 101 from Sales but not
        // 103, and is compared as a set because its order is not checked.
        assertEquals(Arrays.asList(102), ids(db.getUSerInDept(1)));
        assertEquals(new HashSet<Integer>(Arrays.asList(101, 102)), new HashSet<Integer>(ids(db.getAllUserInDept(1))));
    }
}
