package com.ixvivik.qihua.misc;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingMinutesActivityTest {

    @Test
    public void afterWritingMinutesTheWrittenTabIsShown() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        Intent intent = new Intent().putExtra("fromValue", 100);
        MeetingMinutesActivity activity = Robolectric.buildActivity(MeetingMinutesActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.woshoudaode).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
