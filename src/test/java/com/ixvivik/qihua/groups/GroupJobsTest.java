/*
 * Drives the group screens under Robolectric against the groups-server.sql fixture, signing in
 * with mobile 13900000001 and the argument 21 at the start of each scenario. The two helpers wrap
 * the chat group that dbSevice().GetChatGroupAccont returns for an account in an Intent and hand
 * it to open. The common-group scenarios do the same with getCommGroupById. Each scenario then
 * acts through taps, typed text and dialog answers, and checks the outcome on screen or by
 * querying tables with value. Native events are fed in through HanderRecvMsg on the QihuaJni that
 * signIn returns.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static com.ixvivik.qihua.groups.ChoosePeopleTest.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.commonGroup.GroupInfo;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.GroupSetting;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.uimore.MoreGroupChatPersonActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Group jobs as 张华 of groups-server.sql: a group chat, its settings and members, the removed notice, common groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Fixture path that each scenario in this class passes to signIn.
     */
    private static final String SERVER = "src/test/resources/groups-server.sql";

    /**
     * Opens the chat screen for the group with the given account, passing the stored group under
     * the extra key ChatGroup; the capital C differs from the key that settings uses, so the two
     * keys must not be swapped.
     */
    private static ChatMessageAcivity groupChat(String account) throws InterruptedException {
        return open(ChatMessageAcivity.class, new Intent()
                .putExtra("ChatGroup", QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont(account)));
    }

    /**
     * Opens the settings screen with the group under the lowercase key chatGroup, and returns only
     * after the member grid's adapter counts more than three cells, so callers can index into the
     * grid straight away.
     */
    private static GroupSetting settings(String account) throws InterruptedException {
        GroupSetting a = open(GroupSetting.class,
                new Intent().putExtra("chatGroup", QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont(account)));
        waitFor(() -> ((GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount() > 3);
        return a;
    }

    @Test
    public void aGroupChatShowsWhoSaidWhat() throws Exception {
        // The returned QihuaJni is kept so the test can insert a message row and then raise its
        // event.
        QihuaJni jni = signIn(SERVER, "13900000001", 21);
        ChatMessageAcivity chat = groupChat("g21b");
        // The row is inserted before the event is raised, so it is already stored when the event
        // naming message ID 801 and group g21b arrives.
        jni.JNIDBExecSql("INSERT INTO qihua_message(ID,totype,touser,fromuser,account,content,msgtype,sendtime,crtime)"
                + " VALUES(801,1,'g21b','liming','liming','周五科务会改到下午',0,datetime('now'),datetime('now'))");
        jni.HanderRecvMsg(100203, 0, 801, "g21b", "", "");
        ListView list = (ListView) chat.findViewById(R.id.listview);
        // Exactly one data row past the headers is expected, and it is the inserted message.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The left-hand name and text views are read from the first data row; the sender's name
        // carries a trailing colon.
        assertEquals("李明:", ((TextView) row.findViewById(R.id.usernameLeft)).getText().toString());
        assertEquals("周五科务会改到下午", ((TextView) row.findViewById(R.id.txtLeftMsg)).getText().toString());
        // The title can carry a bracketed suffix, which replaceAll strips from the first opening
        // parenthesis onward before comparing.
        assertEquals("科务会", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString().replaceAll("\\(.*", ""));
    }

    @Test
    public void theManagerTurnsOnTheModeAndLetsMembersLeave() throws Exception {
        signIn(SERVER, "13900000001", 21);
        GroupSetting a = settings("g21b");
        // Turning the mode on must set both the mode and forbidexit columns to 1 and reveal the
        // exit row; tapping exit then puts forbidexit back to 0.
        tap(a, R.id.mode);
        waitFor(() -> "1".equals(value("SELECT mode FROM qihua_chatgroup WHERE GroupAccount='g21b'")));
        assertEquals("1", value("SELECT forbidexit FROM qihua_chatgroup WHERE GroupAccount='g21b'"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_exit).getVisibility());
        tap(a, R.id.exit);
        waitFor(() -> "0".equals(value("SELECT forbidexit FROM qihua_chatgroup WHERE GroupAccount='g21b'")));
    }

    @Test
    public void aMemberRemovedFromAGroupIsToldAndItsChatCloses() throws Exception {
        QihuaJni jni = signIn(SERVER, "13900000001", 21);
        QIhuaAPP app = QIhuaAPP.getInstance();
        // The login flag and a faked task list with InformationActivity on top are both set before
        // the service is created.
        Save.setLoginState(app, true); // as the login screen keeps it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, InformationActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The service is only created, not started, and the finally block destroys it even when an
        // assertion fails.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        try {
            ChatMessageAcivity chat = groupChat("g21a");
            jni.HanderRecvMsg(100304, 0, 0, "g21a", "周例会", ""); // 李明 took me out
            // Two outcomes are awaited in order: first the open chat for g21a finishes, then an
            // AlertDialog shows whose message names the removed group.
            waitFor(chat::isFinishing);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("群主已把我移除群组周例会", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        } finally {
            service.destroy(); // it takes its callback back, as a stopped service does
        }
    }

    @Test
    public void theMemberListIsSearchedAndAMemberRemoved() throws Exception {
        signIn(SERVER, "13900000001", 21);
        GroupSetting s = settings("g21b");
        tap(s, R.id.groupChat_count_layout);
        MoreGroupChatPersonActivity a = next(MoreGroupChatPersonActivity.class);
        // The search text must narrow the list to exactly one row between the headers and the
        // footers.
        type(a, R.id.searchEdit, "王");
        ListView list = (ListView) a.findViewById(R.id.more_geoupperson_lv);
        int h = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == h + 1);
        assertEquals("王芳", ((TextView) list.getAdapter().getView(h, null, list).findViewById(R.id.person_name)).getText().toString());
        // The long-click listener is called directly, with the first data position h given as both
        // position and id; then the confirmation dialog's OK button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, h, h);
        answerDialog(0, null, R.id.alertDialog_ok); // "remove 王芳?"
        // The removal is checked in the database: group 2 drops to three member rows, and the
        // removed account no longer has one.
        waitFor(() -> "3".equals(value("SELECT count(*) FROM qihua_chatgroupuser WHERE GroupID=2")));
        assertEquals(null, value("SELECT Account FROM qihua_chatgroupuser WHERE GroupID=2 AND Account='wangfang'"));
    }

    @Test
    public void aColleagueIsAddedToACommonGroupThatThenHoldsAConference() throws Exception {
        signIn(SERVER, "13900000001", 21);
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        // Common group 2 is read from dbSevice and passed under the extra key ComGroup.
        GroupInfo a = open(GroupInfo.class, new Intent().putExtra("ComGroup", db.getCommGroupById(2)));
        GridView grid = (GridView) a.findViewById(R.id.gridView_group_member);
        // The add cell is second to last in the member grid, hence getCount() - 2.
        tapRow(a, R.id.gridView_group_member, grid.getAdapter().getCount() - 2, R.id.groupinfo_hand_img); // 添加
        ComGroup_Choose c = picker(ComGroup_Choose.class, started(ComGroup_Choose.class));
        // Tapping row 1 at view id 0 opens the department, and row 3 is then a person inside it
        // whose check box gets ticked.
        tapRow(c, R.id.choose_organize_listview, 1, 0); // 办公室: 张华, 李明, 何欣
        tapRow(c, R.id.choose_organize_listview, 3, R.id.childCheck);
        tap(c, R.id.choose_btn_yes);
        waitFor(c::isFinishing);
        assertEquals("联系人添加成功", toast());
        // After the toast the common group is read again, and it must now hold three members.
        assertEquals(3, db.getCommGroupById(2).GroupMembers.size());

        // The screen is reopened with the freshly read group, so the conference starts from the
        // updated member list.
        a = open(GroupInfo.class, new Intent().putExtra("ComGroup", db.getCommGroupById(2)));
        tap(a, R.id.com_group_phone_meeting);
        ConfirmationMeetingInforAcitvity confirm = next(ConfirmationMeetingInforAcitvity.class);
        type(confirm, R.id.EditContent, "骨干碰头");
        tap(confirm, R.id.Meeting_btn);
        // The next started activity must be the meeting screen, and its serializable data list
        // must hold four entries: the three members plus the signed-in user.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeettingStarting.class.getName(), started.getComponent().getClassName());
        assertEquals(4, ((java.util.List<?>) started.getSerializableExtra("data")).size()); // 王芳, 钱红, 李明 and me
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aMemberWithOnlyAnOfficePhoneIsCalledIntoTheCommonGroupsConference() throws Exception {
        signIn(SERVER, "13900000001", 21);
        // Mobile is cleared and only Phone1 is set, so this member can be reached on a desk number
        // alone.
        sql("UPDATE qihua_userinfo SET Mobile='', Phone1='010-66000005' WHERE Account='qianhong'"); // 钱红 has a desk phone only
        GroupInfo a = open(GroupInfo.class, new Intent().putExtra("ComGroup", QIhuaAPP.getInstance().dbSevice().getCommGroupById(2)));
        tap(a, R.id.com_group_phone_meeting);
        Intent confirm = started(ConfirmationMeetingInforAcitvity.class);
        // The confirmation screen's data list must still count three, with the desk-phone member
        // among them.
        assertEquals(3, ((java.util.List<?>) confirm.getSerializableExtra("data")).size()); // 王芳, 钱红 and me
    }
}
