/*
 * Pins and unpins a department and a colleague on the top contacts list, and checks each change
 * both in the list order and in the istop columns. The local row helper builds an adapter view at
 * a position. The local value helper runs SQL through QihuaJni, reads the int at row 0, column 0,
 * and releases the handle.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.Stick.TopContactsActivity;
import com.ixvivik.qihua.jni.QihuaJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopContactsTest {

    /**
     * Builds a fresh view for the position instead of reading a child, so rows outside the visible
     * area can be checked too.
     */
    private static String row(TopContactsActivity a, int position, int id) {
        ListView l = (ListView) a.findViewById(R.id.listview_top);
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
    }

    /**
     * The handle from JNIDBExecSql is released after its first cell is read, so callers must
     * select a single int value.
     */
    private static int value(QihuaJni jni, String sql) {
        long h = jni.JNIDBExecSql(sql);
        int v = jni.DBGetIntValue(h, 0, 0);
        jni.DBRelease(h);
        return v;
    }

    @Test
    public void aDepartmentAndAColleagueArePinnedAndUnpinned() throws Exception {
        QihuaJni jni = signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        final TopContactsActivity a = Robolectric.buildActivity(TopContactsActivity.class).setup().get();
        final ListView l = (ListView) a.findViewById(R.id.listview_top);
        waitFor(() -> l.getAdapter().getCount() == 3); // 测试局, 办公室, 技术科

        // Pinning the department at position 2 moves it up to position 1.
        tapRow(a, R.id.listview_top, 2, R.id.ctop);
        assertEquals("技术科", row(a, 1, R.id.pName));
        assertEquals(1, value(jni, "SELECT istop FROM qihua_department WHERE DeptID=2"));

        // Opening the department inserts its people after it, so the colleague tapped at 4 is
        // pinned and moves up to 3.
        tapRow(a, R.id.listview_top, 2, 0); // 办公室 opens: 张华, 李明, 何欣
        tapRow(a, R.id.listview_top, 4, R.id.ctop);
        assertEquals("李明", row(a, 3, R.id.cName));
        assertEquals(1, value(jni, "SELECT istop FROM qihua_employees WHERE UserID=302 AND DeptID=1"));

        // The cancel control on row 1 sets the department's istop back to 0.
        tapRow(a, R.id.listview_top, 1, R.id.c_conceltoptext);
        assertEquals(0, value(jni, "SELECT istop FROM qihua_department WHERE DeptID=2"));
    }
}
