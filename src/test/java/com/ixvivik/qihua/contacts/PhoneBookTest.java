/*
 * Covers the phone's own side: contacts read from a text file into the address-book page,
 * filtering and dialling from that page, and the caller-ID popup raised by a phone-state
 * broadcast. The address book is written to a temporary file, and its path is set as a system
 * property before Device.addressBook() and sign-in. The home pager is then moved to page 4. Caller
 * ID is checked through PhoneStatReceiver's static flag and its post text view.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.service.PhoneStatReceiver;
import com.ixvivik.qihua.stub.Device;
import com.ixvivik.qihua.ui.InformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone's own side: its address book in the contacts tab, and the caller-ID card of a phone call. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /** Signs in with a phone book of two contacts and opens the contacts tab's address-book page. */
    private static InformationActivity addressBook() throws Exception {
        // Each line holds a name followed by one or more comma-separated numbers; the second
        // contact has two.
        File f = File.createTempFile("contacts", ".txt");
        Files.write(f.toPath(), "张小明,13911112222\n李华,13922223333,010-88886666\n".getBytes(StandardCharsets.UTF_8));
        // The file's path goes into the qihua.contacts property before the two calls below.
        System.setProperty("qihua.contacts", f.getPath());
        Device.addressBook();
        signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        InformationActivity home = Robolectric.buildActivity(InformationActivity.class).setup().get();
        tap(home, R.id.home_tab_contacts);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        // Two rows, one for each contact in the file.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return home;
    }

    @Test
    public void theAddressBookIsListedAndFiltered() throws Exception {
        InformationActivity home = addressBook();
        ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
        ((TextView) home.findViewById(R.id.filter_edit)).setText("李");
        // Runs the main looper so the filter applies before counting; only the contact whose name
        // contains that character should remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aContactsRowCallsItsNumber() throws Exception {
        InformationActivity home = addressBook();
        ((ListView) home.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0); // 李华 (L before Z)
        // The left button of the latest dialog confirms the call.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.call_dialog_item_leftBtn).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The number dialled is the contact's first number, not its second landline number.
        assertEquals("tel:13922223333", dial.getDataString());
    }

    /**
     * Simulates a ringing phone. The call state stays idle while the broadcast carries RINGING and
     * the number. After the looper runs, the telephony shadow is set to ringing with the same
     * number.
     */
    private static void ring(String number) {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle(); // the receiver listens for the call state, which then rings
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    @Test
    public void aColleaguesPhoneCallShowsTheCallerIdCard() throws Exception {
        signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        // Reset first, because the flag is static and outlives a single test.
        PhoneStatReceiver.isShowPhoneWindow = false;
        ring("13911112222"); // not in the company
        // A number that matches no colleague leaves the flag false.
        assertFalse(PhoneStatReceiver.isShowPhoneWindow);
        ring("13800000003");
        assertTrue(PhoneStatReceiver.isShowPhoneWindow);
        // The popup text is the colleague's name, two spaces, then the position.
        assertEquals("王五  工程师", PhoneStatReceiver.post.getText().toString());
    }
}
