/*
 * Logs in with a mobile that belongs to two companies, picks one in SwitchEnterprise, and later
 * switches to the other from the settings tab. pick finds the row by its name text, clicks it, and
 * answers a password prompt if one shows. It then steps past MainActivity to the home screen,
 * whose title must name the chosen company.
 */
package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.SwitchEnterprise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    private static String title(InformationActivity home) {
        return ((TextView) home.findViewById(R.id.title_layout_title)).getText().toString();
    }

    /** Taps the company row named name and returns the home that login opens. */
    static InformationActivity pick(SwitchEnterprise s, String name) throws Exception {
        ListView list = (ListView) s.findViewById(R.id.lv_enterprise);
        for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
            if (name.equals(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(null, p, p);
            }
        }
        // A short idle gives any password prompt time to appear before the latest dialog is
        // inspected.
        idle(100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) { // a company this mobile has not used yet asks for its password
            ((TextView) prompt.findViewById(R.id.chatgroup_dialog_item_edit)).setText("pass1234");
            prompt.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        }
        next(com.ixvivik.qihua.MainActivity.class);
        return next(InformationActivity.class);
    }

    @Test
    public void aMobileInTwoCompaniesPicksOneAndSwitchesFromSettings() throws Exception {
        server(read("src/test/resources/home-server.sql"));
        tap(loginForm("13800000001", "pass1234"), R.id.btnlogin);
        SwitchEnterprise choose = open(SwitchEnterprise.class, started(SwitchEnterprise.class));
        // Besides the headers, exactly two company rows are expected.
        assertEquals(2, ((ListView) choose.findViewById(R.id.lv_enterprise)).getAdapter().getCount()
                - ((ListView) choose.findViewById(R.id.lv_enterprise)).getHeaderViewsCount());
        InformationActivity home = pick(choose, "第二单位");
        assertEquals("第二单位", title(home));

        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_change_company);
        // The second switch goes through the settings tab and its change-company row, and the
        // password prompt may appear there too.
        home = pick(open(SwitchEnterprise.class, started(SwitchEnterprise.class)), "示范单位");
        assertEquals("示范单位", title(home));
    }
}
