/*
 * Taps the gesture-path switch on the wake-protection screen and checks that both the switch and
 * the stored preference turn off.
 */
package com.ixvivik.qihua.view;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.GesturePref;
import com.ixvivik.qihua.gesturelock.set.WakeProtectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SwitchButton's checked change, through the wake-protection settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void tappingTheGesturePathSwitchTurnsThePathOff() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        WakeProtectActivity screen = Robolectric.buildActivity(WakeProtectActivity.class).setup().get();
        SwitchButton showPath = (SwitchButton) screen.findViewById(R.id.set_show_gesture_path_btn);
        // The switch starts checked, so the tap must turn it off.
        assertTrue(showPath.isChecked());

        showPath.performClick();

        assertFalse(showPath.isChecked());
        // The lookup's default is true, so reading false proves that a false value was stored.
        assertFalse(GesturePref.getBoolean("showGesturePath", true));
    }
}
