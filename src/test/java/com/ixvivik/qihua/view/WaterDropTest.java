package com.ixvivik.qihua.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WaterDrop's drag-complete, in an activity holding one drop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaterDropTest {

    @Test
    public void onlyADropLetGoFarAwayIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaterDrop drop = new WaterDrop(activity);
        activity.setContentView(drop);
        shadowOf(Looper.getMainLooper()).idle();
        final int[] drags = new int[1];
        drop.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
                drags[0]++;
            }
        });
        float dp = activity.getResources().getDisplayMetrics().density;

        PickerViewTest.drag(drop, 10, 10 + 20 * dp);
        assertEquals(0, drags[0]);
        assertEquals(View.VISIBLE, drop.getVisibility());

        PickerViewTest.drag(drop, 10, 10 + 100 * dp);
        assertEquals(1, drags[0]);
        assertEquals(View.GONE, drop.getVisibility());
    }
}
