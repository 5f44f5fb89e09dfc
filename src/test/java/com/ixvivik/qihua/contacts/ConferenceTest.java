package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.uimore.MeetingofMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A phone conference as 张三: the people picked, the conference started, a member hung up, then ended. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    private static SelectMeetingPerson person(String account, String name, String mobile, int external) {
        SelectMeetingPerson p = new SelectMeetingPerson();
        p.Account = account;
        p.name = name;
        p.moble = mobile;
        p.isincompany = external;
        return p;
    }

    private static String state(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.meeting_start_adapter_stateTv)).getText().toString();
    }

    @Test
    public void aConferenceOfPickedPeopleStartsAndEnds() throws Exception {
        QihuaJni jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        ArrayList<SelectMeetingPerson> picked = new ArrayList<>();
        picked.add(person("zhangsan", "张三", "13800000001", 0));
        picked.add(person("wangwu", "王五", "13800000003", 0));
        picked.add(person("02088889999", "02088889999", "02088889999", 1)); // a number outside the company
        ConfirmationMeetingInforAcitvity confirm = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class,
                new Intent().putExtra("data", picked)).setup().get();
        ((TextView) confirm.findViewById(R.id.EditContent)).setText("周会");
        tap(confirm, R.id.Meeting_btn);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeettingStarting.class.getName(), started.getComponent().getClassName());
        assertTrue(confirm.isFinishing());

        MeettingStarting meeting = Robolectric.buildActivity(MeettingStarting.class, started).setup().get();
        GridView grid = (GridView) meeting.findViewById(R.id.gridView);
        waitFor(() -> state(grid, 2).equals("未接通")); // the outside number can't be reached
        assertEquals("", state(grid, 1)); // 王五 entered
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        grid.performItemClick(null, 1, 1); // 王五: hang up
        tap(meeting, R.id.btn_callOrHangup);
        waitFor(() -> state(grid, 1).equals("未接通"));

        tap(meeting, R.id.btnFooter);
        waitFor(meeting::isFinishing);
        assertEquals(null, jni.GetCurConfID());
        long h = jni.DBExecSql("select Subject, EndFlag from qihua_meeting");
        assertEquals("周会1", jni.DBGetStrValue(h, 0, 0) + jni.DBGetStrValue(h, 0, 1));
        jni.DBRelease(h);
        MeetingofMoreActivity history = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.meeting_fragment_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // a header row, then the meeting
        assertEquals("周会", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Content)).getText().toString());
    }
}
