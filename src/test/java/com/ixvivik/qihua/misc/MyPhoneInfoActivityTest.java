package com.ixvivik.qihua.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.ui.MyPhoneInfoActivity;
import com.ixvivik.qihua.view.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneInfoActivityTest {

    @Test
    public void showsContactAndCallsTappedNumber() {
        SortModel model = new SortModel();
        model.name = "张三";
        model.numberList.add(new PhoneNumber("13800000001", false));
        model.numberList.add(new PhoneNumber("13800000002", false));
        Intent intent = new Intent().putExtra("phone", model);
        MyPhoneInfoActivity activity = Robolectric.buildActivity(MyPhoneInfoActivity.class, intent).setup().get();

        assertEquals("张三", ((TextView) activity.findViewById(R.id.phone_info_name)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.phone_info_numbers);
        shadowOf(list).performItemClick(1);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }
}
