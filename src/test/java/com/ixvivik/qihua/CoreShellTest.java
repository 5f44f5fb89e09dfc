/*
 * Drives the app's start under Robolectric. runSplash builds the splash activity, moves the main
 * looper forward one second so its timed step can end, and returns the intent the splash started.
 * The first-run test checks that the splash opened the guide and stored the isUseAlready flag,
 * then clicks the guide's single button through its pages until MainActivity opens. The second-run
 * test stores that flag first and expects the splash to open MainActivity directly.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.ixvivik.qihua.ui.NewHandActivity;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: splash (1 s zoom), first-run guide, login screen; a second run skips the guide. */
@RunWith(RobolectricTestRunner.class)
public class CoreShellTest {

    /** Runs the splash through its 1 s zoom and returns the screen it opens at the zoom's end. */
    private Intent runSplash() {
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).create();
        StartPageActivity splash = controller.get();
        // create() runs before start, resume and visible so the activity reference exists first;
        // visible() attaches the window so view animations can run.
        controller.start().resume().visible();
        // Moving the main looper forward by exactly one second runs the delayed work posted during
        // create and resume, and the finishing check below depends on it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue. A splash that started
        // nothing gives null, and the callers then fail on getComponent.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theFirstRunShowsTheGuideThenTheLoginScreen() {
        // No flag is saved before this call, so the splash takes its first-run path.
        Intent next = runSplash();
        assertEquals(NewHandActivity.class.getName(), next.getComponent().getClassName());
        // The splash stores the flag itself, before the guide is even built, so the next start
        // skips the guide even if the guide is never finished.
        assertTrue(new SharedUtil(QIhuaAPP.getInstance()).getBooleanValueByKey("isUseAlready"));
        // setup() runs the whole lifecycle up to visible, using the intent the splash produced.
        NewHandActivity guide = Robolectric.buildActivity(NewHandActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.new_hand_pager);
        Button button = guide.findViewById(R.id.new_hand_start);
        // After two clicks the pager is on page 2.
        button.performClick();
        button.performClick();
        assertEquals(2, pager.getCurrentItem());
        // On page 2 the label has become guide_start, and the null check below proves the clicks
        // so far have only turned pages.
        assertEquals(guide.getString(R.string.guide_start), button.getText().toString());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // Only this third click leaves the guide: it starts MainActivity and finishes the guide.
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void secondRunSplashGoesStraightToLogin() {
        new SharedUtil(QIhuaAPP.getInstance()).saveBooleanValue("isUseAlready", true);
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }
}
