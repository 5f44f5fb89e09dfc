/*
 * Walks one common group through its life in the UI: it is created from a phone contact and a
 * colleague, renamed, used to start a notice, shrunk by one member and deleted, each step checked
 * through DBSevice. The phone contact is written into Qihua_LocalCall directly, so the picker's
 * phone list has exactly one row to tap.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.commonGroup.GroupInfo;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonGroupTest {

    @Test
    public void aCommonGroupIsMadeRenamedMessagedShrunkAndDeleted() throws Exception {
        QihuaJni jni = signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        // The single phone-book row the picker's contact list will show; the statement's result is
        // released as in DBSeviceRun.sql.
        jni.DBRelease(jni.JNIDBExecSql("INSERT INTO Qihua_LocalCall(id,number,name,litter) VALUES('2','13700000008','陈师傅','C')"));
        DBSevice db = QIhuaAPP.getInstance().dbSevice();

        final ComGroup_Choose c = ChoosePeopleTest.picker(ComGroup_Choose.class, new Intent().putExtra("GROUP_NAME", "外联"));
        final ListView contacts = (ListView) c.findViewById(R.id.country_lvcountry);
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        tapRow(c, R.id.country_lvcountry, 0, R.id.contacts_allCheck); // 陈师傅 from the phone
        tapRow(c, R.id.choose_organize_listview, 1, 0);
        tapRow(c, R.id.choose_organize_listview, 3, R.id.childCheck); // 李明
        tap(c, R.id.choose_btn_yes);
        waitFor(c::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Index 2 because the fixture already holds two common groups, so the new group comes
        // third.
        ComGroup g = db.getComGroups().get(2);
        assertEquals("外联", g.Groupname);
        // The two members are the phone contact and the colleague.
        assertEquals(2, g.GroupMembers.size());

        final GroupInfo a = Robolectric.buildActivity(GroupInfo.class, new Intent().putExtra("ComGroup", g)).setup().get();
        tap(a, R.id.update_groupName);
        answerDialog(R.id.chatgroup_dialog_item_edit, "外联组", R.id.chatgroup_dialog_item_sureBtn);
        // The label is polled until the rename shows.
        waitFor(() -> text(a, R.id.groupInfo_group_name).equals("外联组"));

        tap(a, R.id.com_group_notice);
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(NewSendMessageActivity.class.getName(), notice.getComponent().getClassName());
        // Only the colleague's account is passed on, not the outside number.
        assertEquals("liming", notice.getStringExtra("sendUser"));

        GridView grid = (GridView) a.findViewById(R.id.gridView_group_member);
        // The last grid cell switches to delete mode; then the first member's delete icon removes
        // one member from the database.
        tapRow(a, R.id.gridView_group_member, grid.getAdapter().getCount() - 1, R.id.groupinfo_hand_img); // 删除
        tapRow(a, R.id.gridView_group_member, 0, R.id.groupinfo_del_img);
        assertEquals(1, db.getCommGroupById(g.GroupID).GroupMembers.size());

        // Deleting finishes the screen and removes the group, so lookup by its id gives null.
        tap(a, R.id.del_Group);
        waitFor(a::isFinishing);
        assertNull(db.getCommGroupById(g.GroupID));
    }
}
