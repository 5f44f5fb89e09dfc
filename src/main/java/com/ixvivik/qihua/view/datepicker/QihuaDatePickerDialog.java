/*
 * Shows a DatePickerView in an AlertDialog with OK, cancel, an optional clear button and month
 * arrows, and reports the result to a DatePickerCallBack. showPickerView opens the dialog, swaps
 * in the custom layout, optionally seeds the picker with a date, then wires each button. The
 * shorter overloads pass null for the date and the callback. The title always shows the picker's
 * year and month and is refreshed after each arrow press.
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

public class QihuaDatePickerDialog {
    /**
     * showClear can only make the clear button visible; otherwise its visibility comes from the
     * layout.
     */
    private boolean showClear = false;


    public QihuaDatePickerDialog(){}
    public QihuaDatePickerDialog(boolean showClear){
        this.showClear = showClear;
    }

    public void showPickerView(final Context context, String date, final DatePickerCallBack datePickerCallBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The custom layout and width are applied to the window after show(), and views are then
        // looked up from that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.qihua_date_picker_dialog);
        WindowManager.LayoutParams p = window.getAttributes();
        // 85% of the screen width, the same figure DatePickerView uses to size its columns.
        p.width =  (int)(ToolUtils.getScreenWidth(context) * 0.85);
        window.setAttributes(p);


        TextView okButton = (TextView) window.findViewById(R.id.alertDialog_ok);
        final TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView arrowLeft = (TextView) window.findViewById(R.id.date_picker_arrow_left);
        TextView arrowRight = (TextView) window.findViewById(R.id.date_picker_arrow_right);
        TextView clear = (TextView) window.findViewById(R.id.clear);
        if (showClear){
            clear.setVisibility(View.VISIBLE);
        }
        TextView cancelButton = (TextView) window.findViewById(R.id.alertDialog_cancel);
        final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
        // A non-empty date must be in yyyy-MM-dd HH:mm form. Without one, the picker keeps the
        // current time rounded up to five minutes.
        if(!TextUtils.isEmpty(date)){
            datePickerView.setDate(date);
        }
        alertDialog_title.setText(datePickerView.getYearAndMonth());
        // Picker changes are not forwarded here; only OK reads the date.
        datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
            @Override
            public void onDateChange(String newDate) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Every button dismisses the dialog first; with a null callback that is all it
                // does.
                dialog.dismiss();
                if (null != datePickerCallBack) {
                    datePickerCallBack.onCallBack(false, null);
                }

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (null != datePickerCallBack) {
                    // The date is read only when OK is pressed, as yyyy-MM-dd HH:mm.
                    String date = datePickerView.getCurrentDate();
                    datePickerCallBack.onCallBack(true, date);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != datePickerCallBack) {
                    datePickerCallBack.clearCallBack();
                }
            }
        });
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.preMonth();
                alertDialog_title.setText(datePickerView.getYearAndMonth());
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerView.nextMonth();
                alertDialog_title.setText(datePickerView.getYearAndMonth());
            }
        });
    }

    public void showPickerView(final Context context) {
        showPickerView(context, null, null);
    }

    public void showPickerView(final Context context, final DatePickerCallBack datePickerCallBack) {
        showPickerView(context, null, datePickerCallBack);
    }

    public interface DatePickerCallBack {
        void clearCallBack();
        void onCallBack(boolean ok, String date);
    }

}
