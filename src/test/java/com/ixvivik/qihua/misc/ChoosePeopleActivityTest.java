/*
 * Checks the colleague chooser opened for notices. After sign-in, a search term is typed and the
 * test waits until the search list fills. It then ticks the first hit and confirms. Finally it
 * checks that the activity finishes with RESULT_OK and that the static selection in ChooseHelper
 * holds exactly that one account.
 */
package com.ixvivik.qihua.misc;

import com.ixvivik.qihua.AppRun;
import static com.ixvivik.qihua.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoosePeopleActivityTest {

    @Test
    public void noticeChooserReturnsTheSearchedColleague() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);

        Intent intent = new Intent().putExtra("fromType", "notice");
        final Message_Choose activity = Robolectric.buildActivity(Message_Choose.class, intent).setup().get();
        // Runs the main looper's queued tasks so that work posted during setup finishes before the
        // search text is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.choose_search_edit)).setText("李四");
        final ListView results = (ListView) activity.findViewById(R.id.choose_search_listview);
        // The search results arrive after the text change, so reading the adapter at once could
        // find no rows; waitFor polls until at least one row is present.
        waitFor(() -> results.getAdapter().getCount() > 0);

        CheckBox box = (CheckBox) results.getAdapter().getView(0, null, results).findViewById(R.id.Check1);
        box.performClick();
        activity.findViewById(R.id.choose_btn_yes).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // allSelectedUser is a static list, so the pick is read from that shared state rather than
        // from the result intent.
        assertEquals(1, ChooseHelper.allSelectedUser.size());
        assertEquals("lisi", ChooseHelper.allSelectedUser.get(0).Account);
    }
}
