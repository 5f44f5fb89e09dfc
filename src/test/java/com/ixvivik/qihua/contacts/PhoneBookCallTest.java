package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.stub.Device;
import com.ixvivik.qihua.ui.InformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A row of the phone's address book page opens the call dialog, which dials that contact. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookCallTest {

    @Test
    public void aContactsRowCallsItsNumber() throws Exception {
        File f = File.createTempFile("contacts", ".txt");
        Files.write(f.toPath(), "张小明,13911112222\n李华,13922223333\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("qihua.contacts", f.getPath());
        Device.addressBook();
        signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        InformationActivity home = Robolectric.buildActivity(InformationActivity.class).setup().get();
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0); // 李华 (L before Z)
        ShadowDialog.getLatestDialog().findViewById(R.id.call_dialog_item_leftBtn).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13922223333", dial.getDataString());
    }
}
