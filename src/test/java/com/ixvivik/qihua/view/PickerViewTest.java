/*
 * Tests PickerView through the reply-time dialog of a new telephone notice. The first test sets a
 * time in the current month, opens the dialog and drags the hour wheel up by one row. After
 * confirming, it expects 08:30 to read 09:30 with the date unchanged. The second test sets a time
 * in a month far from now. It checks that the dialog's title names that month and that confirming
 * gives the text back unchanged.
 */
package com.ixvivik.qihua.view;

import com.ixvivik.qihua.AppRun;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.telNotice.AddTelNoticeActivity;
import com.ixvivik.qihua.view.datepicker.DatePickerView;
import com.ixvivik.qihua.view.datepicker.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** PickerView's selection, through the reply-time picker of a new telephone notice. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    @Test
    public void draggingTheHourWheelUpARowPicksTheNextHour() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        AddTelNoticeActivity screen = Robolectric.buildActivity(AddTelNoticeActivity.class).setup().get();
        TextView answerTime = (TextView) screen.findViewById(R.id.answer_time);
        // The picker shows the day and time of the date it is given in the month it has open,
        // the current one.
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        // Day 10 of the current month, so the day is shown and only the hour should change.
        answerTime.setText(month + "-10 08:30");
        screen.findViewById(R.id.answer_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePickerView datePicker = (DatePickerView) dialog.findViewById(R.id.datePickerView);
        // The hour wheel is taken as the first child of the date picker's second child.
        PickerView hours = (PickerView) ((ViewGroup) datePicker.getChildAt(1)).getChildAt(0);
        // One row is 36 dp: 36 px at density 1, 72 px at density 2.
        float row = 36 * screen.getResources().getDisplayMetrics().density;

        // Dragging from 3 rows to 2 rows moves the finger up by exactly one row (108 to 72 px at
        // density 1), which brings the next hour into the selected place.
        AppRun.drag(hours, 3 * row, 2 * row);
        dialog.findViewById(R.id.alertDialog_ok).performClick();

        // 08:30 becomes 09:30, while the day and minutes stay as they were.
        assertEquals(month + "-10 09:30", answerTime.getText().toString());
    }

    @Test
    public void aTimeInAnotherMonthComesBackUnchangedWhenThePickerIsConfirmed() throws Exception {
        AppRun.signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        AddTelNoticeActivity screen = Robolectric.buildActivity(AddTelNoticeActivity.class).setup().get();
        TextView answerTime = (TextView) screen.findViewById(R.id.answer_time);
        // March 2099 is never the current month, so this is the case the first test avoids.
        answerTime.setText("2099-03-10 08:30");
        screen.findViewById(R.id.answer_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The title names the year and month of the given date, here 2099年03月.
        assertEquals("2099年03月", ((TextView) dialog.findViewById(R.id.alertDialog_title)).getText().toString());
        dialog.findViewById(R.id.alertDialog_ok).performClick();

        assertEquals("2099-03-10 08:30", answerTime.getText().toString());
    }
}
