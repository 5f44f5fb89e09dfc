/*
 * Exercises the group settings screen as the group's manager and as a member, against the
 * groups-server.sql fixture. The local open builds GroupSetting with the group under the extra
 * chatGroup and waits until the member grid has more than three cells. Each scenario drives the
 * screen with taps and dialog answers, then checks what is shown and what dbSevice holds through
 * GetChatGroupAccont and GetChatGroupCount. Picker results are handed back by hand with
 * receiveResult, since the picker runs as a separate activity.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.ui.GroupSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingTest {

    /**
     * Builds and sets up the screen directly with Robolectric, and returns only after the member
     * grid's adapter counts more than three cells.
     */
    private static GroupSetting open(DBSevice db, String account) throws Exception {
        Intent i = new Intent().putExtra("chatGroup", db.GetChatGroupAccont(account));
        final GroupSetting a = Robolectric.buildActivity(GroupSetting.class, i).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter().getCount() > 3);
        return a;
    }

    @Test
    public void theManagerRenamesAddsRemovesAndDissolves() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        final GroupSetting a = open(db, "g21b"); // 张华 manages 李明, 王芳, 赵强
        // The group is read once here so its GroupID can still be used for member counts after the
        // rename.
        ChatGroup g = db.GetChatGroupAccont("g21b");

        tap(a, R.id.update_chatgroup);
        // The rename dialog's edit field is filled and its confirm button pressed; both the label
        // and the stored Groupname must then show the new name.
        answerDialog(R.id.chatgroup_dialog_item_edit, "科务小组", R.id.chatgroup_dialog_item_sureBtn);
        waitFor(() -> text(a, R.id.update_arrow).equals("科务小组"));
        assertEquals("科务小组", db.GetChatGroupAccont("g21b").Groupname);

        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // In the grid the add cell is second to last and the delete cell is last, which is why
        // positions are counted back from getCount().
        tapRow(a, R.id.gridView1, grid.getAdapter().getCount() - 2, R.id.imgIcon); // 添加
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // The request intent is kept so the picker can be built from it and its result delivered
        // back to the same request.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ChatGroup_choose c = ChoosePeopleTest.picker(ChatGroup_choose.class, pick.intent);
        tapRow(c, R.id.choose_organize_listview, 1, 0); // 办公室: 张华, 李明 (in the group already), 何欣
        tapRow(c, R.id.choose_organize_listview, 4, R.id.childCheck);
        tap(c, R.id.choose_btn_yes);
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The picker's own result code and result intent are replayed into the settings screen,
        // and only then must the stored count reach five.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, db.GetChatGroupCount(g.GroupID));

        // With five members the grid counts seven cells: five members plus add and delete, so add
        // sits at 5 and delete at 6.
        waitFor(() -> ((GridView) a.findViewById(R.id.gridView1)).getAdapter().getCount() == 7);
        tapRow(a, R.id.gridView1, 6, R.id.imgIcon); // 删除: the members get their cross
        // With delete mode on, tapping member cell 1 asks for confirmation, and OK lowers the
        // stored count to four.
        tapRow(a, R.id.gridView1, 1, R.id.imgIcon);
        answerDialog(0, null, R.id.alertDialog_ok);
        assertEquals(4, db.GetChatGroupCount(g.GroupID));

        // Dissolving must finish the screen, show a toast and remove the group, so
        // GetChatGroupAccont then returns null.
        tap(a, R.id.rl_dismiss);
        answerDialog(0, null, R.id.alertDialog_ok);
        waitFor(a::isFinishing);
        assertEquals("已经成功解散", ShadowToast.getTextOfLatestToast());
        assertNull(db.GetChatGroupAccont("g21b"));
    }

    @Test
    public void aLongNameIsShortenedOnItsCellAloneAndDeletedWhole() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        // A five-character name is set so the shortening on the grid cell can be checked.
        sql("UPDATE qihua_userinfo SET Name='欧阳建国华' WHERE Account='zhaoqiang'");
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        final GroupSetting a = open(db, "g21b");
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // The cell keeps the first three characters and appends three dots, while the delete
        // prompt below quotes the full name.
        assertEquals("欧阳建...", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.head_item_name)).getText().toString());
        tapRow(a, R.id.gridView1, grid.getAdapter().getCount() - 1, R.id.imgIcon); // 删除
        tapRow(a, R.id.gridView1, 3, R.id.imgIcon);
        assertEquals("确定要删除欧阳建国华吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_content)).getText().toString());
    }

    @Test
    public void theManagerHandsOverAndAMemberLeaves() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        final GroupSetting a = open(db, "g21b");
        tap(a, R.id.rl_transfer);
        Intent members = shadowOf(a).getNextStartedActivity();
        // The member picker for the handover is started with the int extra account set to 1.
        assertEquals(1, members.getIntExtra("account", 0));
        // The chosen user comes back with RESULT_CANCELED rather than OK, yet the screen still
        // applies it: the manager controls hide and the stored UserAccount changes to that user's
        // account.
        shadowOf(a).receiveResult(members, Activity.RESULT_CANCELED, new Intent().putExtra("user", db.getUserInfor("liming")));
        waitFor(() -> a.findViewById(R.id.ll_manger_all).getVisibility() == View.GONE);
        assertEquals("liming", db.GetChatGroupAccont("g21b").UserAccount);

        // In group g21a members may leave, so the quit row must be visible.
        final GroupSetting b = open(db, "g21a"); // 李明's group where members may leave
        assertEquals(View.VISIBLE, b.findViewById(R.id.qiut).getVisibility());
        tap(b, R.id.qiut);
        answerDialog(0, null, R.id.alertDialog_ok);
        waitFor(b::isFinishing);
        // Leaving ends the screen with result code 1022, and the group is deleted locally.
        assertEquals(1022, shadowOf(b).getResultCode());
        assertNull(db.GetChatGroupAccont("g21a"));
    }
}
