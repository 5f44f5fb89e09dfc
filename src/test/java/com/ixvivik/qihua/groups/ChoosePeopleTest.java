/*
 * Drives three people pickers through the UI after signIn loads a server fixture for account
 * 13900000001 in company 21: the discussion-group picker, the conference-call picker and a notice
 * picker that can take common groups. Rows are tapped by position in the organisation tree, so
 * positions depend on the fixture's departments and on which one is opened first. The tests check
 * toasts, the chosen-count label, the activity started on confirm, the stored group and the shared
 * selection in ChooseHelper.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChoosePeopleManagerActivity;
import com.ixvivik.qihua.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.choose.activity.ConferenceCall;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.ChatMessageAcivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each test calls signIn again, so none relies on state from another.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePeopleTest {

    /** Lays the screen out as the phone would (a pager makes its pages then); waits for the organisation tree. */
    static <T extends Activity> T picker(Class<T> c, Intent i) throws InterruptedException {
        T a = open(c, i);
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        AdapterView<?> tree = (AdapterView<?>) a.findViewById(R.id.choose_organize_listview);
        // Tests tap rows by index, starting from row 1, so the tree must have loaded at least
        // three rows before the picker is returned.
        waitFor(() -> tree.getAdapter().getCount() >= 3);
        return a;
    }

    @Test
    public void aDepartmentTicksItsMembersAndADiscussionGroupNeedsThree() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        // as BaseActivity.showChatGroupAddMemberView(ctx, 0, "", "") starts it: I am chosen already
        final ChatGroup_choose a = picker(ChatGroup_choose.class, new Intent().putExtra("type", 0)
                .putStringArrayListExtra("organize_allReadyChoosed_users", new ArrayList<>(Arrays.asList("301"))));
        // Tapping the row body opens the department, so its three members take rows 2 to 4 and the
        // next department moves to row 5.
        tapRow(a, R.id.choose_organize_listview, 1, 0); // 办公室 opens: 张华, 李明, 何欣
        tapRow(a, R.id.choose_organize_listview, 3, R.id.childCheck); // 李明
        // The pre-chosen signed-in user plus one colleague makes two, below the three a new
        // discussion group needs, so the picker stays open with the toast.
        tap(a, R.id.choose_btn_yes);
        assertEquals("新建讨论组需要至少三个人", ShadowToast.getTextOfLatestToast());

        // Two chosen plus eight from the department and its subgroup gives the 10 in the label.
        tapRow(a, R.id.choose_organize_listview, 5, R.id.pCheck); // 技术科 with 软件组: eight people
        assertEquals("已选择： 10个同事", text(a, R.id.choose_count_label));
        tap(a, R.id.choose_btn_yes);
        // The chat screen start is polled for rather than read at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        ChatGroup g = (ChatGroup) chat.getSerializableExtra("ChatGroup");
        // The new group's owner is the signed-in account, and the database holds all ten members.
        assertEquals("zhanghua", g.UserAccount);
        assertEquals(10, QIhuaAPP.getInstance().dbSevice().GetChatGroupCount(g.GroupID));
    }

    @Test
    public void theConferencePickerStopsAtItsMaximumAndTheChosenListDropsPeople() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        ConferenceCall a = picker(ConferenceCall.class, new Intent().putExtra("type", 2));
        // The whole department is refused, as the later count of 3 (the user plus two) shows.
        tapRow(a, R.id.choose_organize_listview, 2, R.id.pCheck); // 技术科: eight more than the eight allowed with me
        assertEquals("超过最大人数上限", ShadowToast.getTextOfLatestToast());
        tapRow(a, R.id.choose_organize_listview, 1, 0);
        tapRow(a, R.id.choose_organize_listview, 3, R.id.childCheck); // 李明
        tapRow(a, R.id.choose_organize_listview, 4, R.id.childCheck); // 何欣
        assertEquals("已选择： 3个同事", text(a, R.id.choose_count_label));

        // The manager screen is built from the recorded intent, since Robolectric only records the
        // start.
        tap(a, R.id.choose_count_label);
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(ChoosePeopleManagerActivity.class.getName(), manage.getComponent().getClassName());
        final ChoosePeopleManagerActivity m = Robolectric.buildActivity(ChoosePeopleManagerActivity.class, manage).setup().get();
        final ListView chosen = (ListView) m.findViewById(R.id.lv_all);
        // Waits for all three chosen people to be listed.
        waitFor(() -> chosen.getAdapter().getCount() > 2);
        int row = -1;
        // Finds the person by name, so the test does not depend on the chosen list's order.
        for (int i = 0; i < chosen.getAdapter().getCount(); i++) {
            TextView name = (TextView) chosen.getAdapter().getView(i, null, chosen).findViewById(R.id.txtNameDept);
            if (name != null && name.getText().toString().equals("何欣")) row = i;
        }
        // Removing in the manager drops the label in the original picker from 3 to 2, so both
        // screens share one selection.
        tapRow(m, R.id.lv_all, row, R.id.deleteDept);
        assertEquals("已选择： 2个同事", text(a, R.id.choose_count_label));
    }

    @Test
    public void aCommonGroupTicksItsColleaguesForANotice() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        Message_Choose a = picker(Message_Choose.class, new Intent().putExtra("fromType", "notice"));
        final ListView groups = (ListView) a.findViewById(R.id.listview_group_list);
        // The fixture has two common groups.
        waitFor(() -> groups.getAdapter().getCount() == 2);
        tapRow(a, R.id.listview_group_list, 0, R.id.Check2); // 项目组 holds 周工's number: a notice goes to colleagues only
        assertEquals("仅支持组织内联系人", ShadowToast.getTextOfLatestToast());
        // Only the second group's two members end up chosen, so the refused group ticked nobody.
        tapRow(a, R.id.listview_group_list, 1, R.id.Check2); // 技术骨干: 王芳, 钱红
        tap(a, R.id.choose_btn_yes);

        // Confirming finishes the picker and leaves the choice in the static
        // ChooseHelper.allSelectedUser, still readable after the activity ends.
        assertTrue(a.isFinishing());
        Set<String> got = new HashSet<>();
        for (UserInfor u : ChooseHelper.allSelectedUser) got.add(u.Account);
        assertEquals(new HashSet<>(Arrays.asList("wangfang", "qianhong")), got);
    }
}
