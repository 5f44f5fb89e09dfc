package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server's opened services: a colleague's card from the call log offers a network call only where the company opened it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRightsTest {

    /** Signs 13800000001 in to company comp, a call with peer in the log, and opens that colleague's card from the dial tab. */
    private static CallPhoneDetailsActivity card(int comp, String peer, String name, String number) throws Exception {
        QihuaJni jni = signIn("src/test/resources/contacts/services-server.sql", "13800000001", comp);
        jni.DBExecSql("delete from qihua_call");
        jni.WriteCall(peer, name, number);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        InformationActivity home = open(InformationActivity.class, new Intent());
        tap(home, R.id.home_tab_call);
        ListView log = (ListView) home.findViewById(R.id.callphone_fragment_listview);
        waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1);
        tap(log.getAdapter().getView(0, null, log).findViewById(R.id.callphone_item_rightImage));
        return next(CallPhoneDetailsActivity.class);
    }

    @Test
    public void aNetworkCallFromACardNeedsTheCompanysService() throws Exception {
        CallPhoneDetailsActivity card = card(7, "lisi", "李四", "13800000002");
        tap(card, R.id.info_fragment_imgphoneip0);
        assertEquals("您未开通此服务", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_content)).getText().toString());

        card = card(8, "zhaoliu", "赵六", "13800000005");
        tap(card, R.id.info_fragment_imgphoneip0);
        TextView state = (TextView) next(TongHuaActivity.class).findViewById(R.id.tonghua_layout_causeText);
        waitFor(() -> state.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d")); // connected: the call timer runs
    }
}
