package com.ixvivik.qihua.misc;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.news.AddNewsActivity;
import com.ixvivik.qihua.news.AddNewsSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddNewsActivityTest {

    @Test
    public void composedNewsGoesToTheSecondStep() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        AddNewsActivity activity = Robolectric.buildActivity(AddNewsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.news_subject)).setText("林区防火");
        ((EditText) activity.findViewById(R.id.news_summary)).setText("即日起进入防火期");
        activity.findViewById(R.id.title_layout_rightRel).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNewsSecondActivity.class.getName(), next.getComponent().getClassName());
        NewsVo news = (NewsVo) next.getSerializableExtra("sendnews");
        assertEquals("林区防火", news.Subject);
        assertEquals("即日起进入防火期", news.Summary);
    }
}
