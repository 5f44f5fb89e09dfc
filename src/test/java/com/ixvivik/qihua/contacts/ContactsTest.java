/*
 * Covers the contacts tab after signing in from the demo fixture. The tests pick a department and
 * open a member's card, search and use the surname page, change the extension from the profile,
 * open the tab for a user in no department, and check the recent page built from the call log.
 * Each test works from the home activity built in setUp. It waits for adapters to fill and for any
 * dialog to close before tapping, because a directory refresh can rebuild the lists under a tap.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The contacts tab as 张三 of the demo data: the organisation tree, the search, the surnames, a card and my own profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private QihuaJni jni;
    private InformationActivity home;

    @Before
    public void setUp() throws Exception {
        jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        home = Robolectric.buildActivity(InformationActivity.class).setup().get();
    }

    /**
     * Builds the row at position afresh and returns the text of the view with the given id. If the
     * row has no such view, the getText call throws a NullPointerException.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aDepartmentsMembersOpenTheirCard() throws Exception {
        tap(home, R.id.home_tab_contacts);
        ListView tree = (ListView) home.findViewById(R.id.listview_group);
        ListView members = (ListView) home.findViewById(R.id.listview_group_user);
        // the tab opens on my own department's members while 正在更新通讯录 shows; a tap before that is over would be overwritten
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2 && members.getAdapter().getCount() > 0
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        int tech = 0; // 技术科, wherever pinning put it
        while (!((com.ixvivik.qihua.enty.Department) tree.getAdapter().getItem(tech)).Deptname.equals("技术科")) tech++;
        int at = tech;
        // The department counts as shown when the member list has two rows and the first row is
        // the expected colleague.
        java.util.function.BooleanSupplier shown = () -> members.getAdapter().getCount() == 2 && text(members, 0, R.id.txtName).equals("王五");
        for (int i = 0; i < 4 && !shown.getAsBoolean(); i++) { // a refresh landing after the tap shows my department again: tap again, as a person would
            tree.performItemClick(null, at, at);
            for (int k = 0; k < 300 && !shown.getAsBoolean(); k++) idle(10);
        }
        // Fails if four taps, each followed by its wait, never brought up the department.
        assertTrue(shown.getAsBoolean());
        members.performItemClick(null, 0, 0);
        UserInforAcitvity card = next(UserInforAcitvity.class);
        assertEquals("13800000003", ((TextView) card.findViewById(R.id.txtExtension)).getText().toString());
        tap(card, R.id.imgphonemessage0);
        // The message icon starts an smsto intent for the card's number.
        assertEquals("smsto:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSearchAndTheSurnamePageFindColleagues() throws Exception {
        tap(home, R.id.home_tab_contacts);
        ((TextView) home.findViewById(R.id.searchEdit)).setText("王");
        ListView found = (ListView) home.findViewById(R.id.searchlistview);
        // Exactly one match for the surname character typed into the search field.
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("王五", text(found, 0, R.id.txtName));

        ((TextView) home.findViewById(R.id.searchEdit)).setText("");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView names = (ListView) home.findViewById(R.id.names_listview);
        waitFor(() -> names.getAdapter().getCount() >= 4); // the four colleagues under their surnames
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (text(names, i, R.id.names_item_name).equals("赵六")) {
                names.performItemClick(null, i, i);
            }
        }
        assertEquals("赵六", ((TextView) next(UserInforAcitvity.class).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void myExtensionIsChangedFromMyProfile() throws Exception {
        tap(home, R.id.home_tab_set);
        tap(home, R.id.rl);
        PersonalInfoActivity me = next(PersonalInfoActivity.class);
        tap(me, R.id.rfj);
        Dialog d = null; // the extension dialog (a pop-up of an earlier screen may have come later)
        // The last shown dialog that holds the extension edit field is kept; d stays null if none
        // does.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.addphone_dialog_item_edit1) != null) d = shown;
        ((TextView) d.findViewById(R.id.addphone_dialog_item_edit1)).setText("6002");
        d.findViewById(R.id.addphone_dialog_item_sureBtn).performClick();
        TextView ext = (TextView) me.findViewById(R.id.txtExtPhone);
        // The profile view is checked first; the stored row is checked next.
        waitFor(() -> ext.getText().toString().equals("6002"));
        // kept in my row (a directory refresh running meanwhile rewrites the rows from the server, which has it too)
        waitFor(() -> "6002".equals(value("select PhoneExt from qihua_userinfo where Account = 'zhangsan'")));
    }

    @Test
    public void theOrganisationOfSomeoneInNoDepartmentStopsUpdating() throws Exception {
        // Appends one user row that sets no department column to the demo fixture. It then signs
        // in from the server.sql file in the directory that server returns.
        File dir = server(read("src/test/resources/demo-server.sql")
                + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile,Phone1,Position) VALUES(7,105,'zhouba','周八','13800000006','13800000006','顾问');\n");
        // Signs in as the added user, by the mobile number in that row.
        signIn(new File(dir, "server.sql").getPath(), "13800000006", 7);
        InformationActivity mine = Robolectric.buildActivity(InformationActivity.class).setup().get();
        tap(mine, R.id.home_tab_contacts);
        ListView tree = (ListView) mine.findViewById(R.id.listview_group);
        // Passes once the tree shows two rows and no dialog is still showing, so the updating
        // dialog has closed rather than staying up.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void theRecentPageListsTheCallLog() throws Exception {
        // Emptied so that the single written call is the only recent entry.
        jni.DBExecSql("delete from qihua_call");
        jni.WriteCall("wangwu", "王五", "13800000003"); // a phone call placed from a card
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        ListView recent = (ListView) home.findViewById(R.id.lv_recent);
        // Page 3 of the pager must list exactly one recent row, the written call.
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1);
        recent.performItemClick(null, 0, 0);
        assertEquals("王五", ((TextView) next(UserInforAcitvity.class).findViewById(R.id.txtName)).getText().toString());
    }
}
