package com.ixvivik.qihua.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.news.AddNewsActivity;
import com.ixvivik.qihua.news.AddNewsSecondActivity;
import com.ixvivik.qihua.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsStepsTest {

    @Test
    public void stepOneClosesWhenStepTwoOpens() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        AddNewsActivity step1 = Robolectric.buildActivity(AddNewsActivity.class).setup().get();
        ((EditText) step1.findViewById(R.id.news_subject)).setText("林区防火");
        ((EditText) step1.findViewById(R.id.news_summary)).setText("即日起进入防火期");
        step1.findViewById(R.id.title_layout_rightRel).performClick();
        assertEquals(AddNewsSecondActivity.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        assertTrue(step1.isFinishing());
    }
}
