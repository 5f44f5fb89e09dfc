/*
 * Signs in as the demo user, injects an incoming call through the JNI message hook, answers it and
 * opens the add-people picker from the call screen. The picker must already count two chosen
 * colleagues. The test then expands a tree row, ticks one more child and reads the accounts handed
 * to the confirmation screen, which come in tree order.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ConferenceCall;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.TongHuaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** 加人 during a call: the picker starts with both parties chosen, so the conference keeps the person I talked to. */
@RunWith(RobolectricTestRunner.class)
public class AddToCallTest {

    @Test
    public void aThirdPersonJoinsBothPartiesOfTheCall() throws Exception {
        QihuaJni jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        jni.HanderRecvMsg(100101, 0, 77, "wangwu", "0", "");
        TongHuaActivity call = next(TongHuaActivity.class);
        tap(call, R.id.tonghua_layout_VoiceBtn);
        tap(call, R.id.tonghua_bohao_layout_addPeopleLinear);
        ConferenceCall picker = next(ConferenceCall.class);
        View d = picker.getWindow().getDecorView(); // laid out as the phone would, so the pager makes its pages
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        ListView tree = (ListView) picker.findViewById(R.id.choose_organize_listview);
        // waitFor polls until the tree has at least three rows; the row indexes used below depend
        // on those rows being there.
        waitFor(() -> tree.getAdapter().getCount() >= 3);
        assertEquals("已选择： 2个同事", ((TextView) picker.findViewById(R.id.choose_count_label)).getText().toString());
        tree.getAdapter().getView(1, null, tree).performClick(); // 办公室 opens: 张三, 李四
        // Expanding row 1 adds its two children at rows 2 and 3, so the tree has at least five
        // rows and row 3 is 李四.
        waitFor(() -> tree.getAdapter().getCount() >= 5);
        tree.getAdapter().getView(3, null, tree).findViewById(R.id.childCheck).performClick(); // 李四
        tap(picker, R.id.choose_btn_yes);
        // The confirmation screen is only recorded as started, not created, so its intent is read
        // from the shadow application.
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StringBuilder people = new StringBuilder();
        // The list is cast from the serializable "data" extra, and each account is followed by a
        // space, which is why the expected string ends with one.
        for (SelectMeetingPerson p : (ArrayList<SelectMeetingPerson>) confirm.getSerializableExtra("data")) people.append(p.Account).append(' ');
        assertEquals("zhangsan lisi wangwu ", people.toString()); // in the order of the tree
    }
}
