package com.ixvivik.qihua.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DragListView's refresh and load-more callbacks, in an activity holding a list of three rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragListViewTest {

    private DragListView list;
    private int refreshes, loads;
    private float header;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        header = 50 * activity.getResources().getDisplayMetrics().density;
    }

    @Test
    public void onlyAPullPastTheHeaderRefreshes() {
        list.setRefreshableAndLoadMoreable(true, false);

        PickerViewTest.drag(list, 10, 10 + header);
        assertEquals(0, refreshes);

        PickerViewTest.drag(list, 10, 10 + 4 * header);
        assertEquals(1, refreshes);
    }

    @Test
    public void footerLoadsOnceUntilTheLoadCompletes() {
        list.setRefreshableAndLoadMoreable(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFooterViewsCount());

        list.getChildAt(list.getChildCount() - 1).performClick();
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(1, loads);

        list.completeLoadMore();
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(2, loads);

        list.setRefreshableAndLoadMoreable(false, false);
        assertEquals(0, list.getFooterViewsCount());
    }
}
