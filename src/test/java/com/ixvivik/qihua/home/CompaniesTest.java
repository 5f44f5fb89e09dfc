package com.ixvivik.qihua.home;

import static com.ixvivik.qihua.home.HomeRun.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.SwitchEnterprise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    private static String title(InformationActivity home) {
        return ((TextView) home.findViewById(R.id.title_layout_title)).getText().toString();
    }

    @Test
    public void aMobileInTwoCompaniesPicksOneAndSwitchesFromSettings() throws Exception {
        server(SERVER);
        tap(loginForm("13800000001", "pass1234"), R.id.btnlogin);
        SwitchEnterprise choose = open(SwitchEnterprise.class, started(SwitchEnterprise.class));
        assertEquals(2, ((ListView) choose.findViewById(R.id.lv_enterprise)).getAdapter().getCount()
                - ((ListView) choose.findViewById(R.id.lv_enterprise)).getHeaderViewsCount());
        InformationActivity home = pick(choose, "第二单位");
        assertEquals("第二单位", title(home));

        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_change_company);
        home = pick(open(SwitchEnterprise.class, started(SwitchEnterprise.class)), "示范单位");
        assertEquals("示范单位", title(home));
    }
}
