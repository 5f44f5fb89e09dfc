/*
 * Checks the driver chooser end to end under Robolectric. A flow-driver row is added to the
 * signed-in database and the chooser activity is built. Its first data row is checked, ticked and
 * confirmed, and the test expects that row's user id back in the result intent under the
 * chooseDriver key.
 */
package com.ixvivik.qihua.misc;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseDriverTest {

    @Test
    public void pickedDriverIsReturned() throws Exception {
        // The row must exist before the activity is built, because setup() runs onCreate and the
        // list is read straight after. Userid 103 is the value the result is later compared with.
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7).JNIDBExecSql("insert into qihua_flowdriver(userid,crtime) values(103,'2024-01-01 08:00:00')");
        ChooseDriver activity = Robolectric.buildActivity(ChooseDriver.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_choose_driver);
        // Header views take the first adapter positions, so the header count is the index of the
        // first data row.
        int row = list.getHeaderViewsCount();
        android.view.View item = list.getAdapter().getView(row, null, list);
        assertEquals("王五", ((TextView) item.findViewById(R.id.driver_name)).getText().toString());

        ((CheckBox) item.findViewById(R.id.driver_check)).performClick();
        activity.findViewById(R.id.title_layout_rightRel).performClick();

        // The default of 0 makes a missing extra fail this assertion instead of throwing.
        assertEquals(103, shadowOf(activity).getResultIntent().getIntExtra("chooseDriver", 0));
    }
}
