package com.ixvivik.qihua.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.datepicker.DatePickerView;
import com.ixvivik.qihua.view.datepicker.PickerView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** PickerView's selection, through the date picker dialog that builds its wheels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickerViewTest {

    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void draggingTheHourWheelUpARowPicksTheNextHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[1];
        // The dialog shows the day and time of a date in the month it has open, the current one.
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        new QihuaDatePickerDialog().showPickerView(activity, month + "-10 08:30", new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void clearCallBack() {
            }

            @Override
            public void onCallBack(boolean ok, String date) {
                picked[0] = date;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePickerView datePicker = (DatePickerView) dialog.findViewById(R.id.datePickerView);
        PickerView hours = (PickerView) ((ViewGroup) datePicker.getChildAt(1)).getChildAt(0);
        float row = 36 * activity.getResources().getDisplayMetrics().density;

        drag(hours, 3 * row, 2 * row);
        dialog.findViewById(R.id.alertDialog_ok).performClick();

        assertEquals(month + "-10 09:30", picked[0]);
    }
}
