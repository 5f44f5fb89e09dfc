/*
 * Horizontal picker for day, hour and minute within the year and month held in selected_year and
 * selected_month. On creation it rounds the current time up to the next five minutes, splits it
 * into the sys_* strings and builds three PickerView columns. setDate does the same for a given
 * time string. Month navigation rebuilds the day column, and any column change sends the combined
 * "yyyy-MM-dd HH:mm" string from getCurrentDate to the listener. The pickers must exist before
 * setDataList runs, because setDay reads the day picker's selection.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends LinearLayout implements
        PickerView.OnSelectListener {

    private String sysDate;
    private String sys_year;
    private String sys_month;
    private String sys_day;
    private String sys_hour;
    private String sys_minute;
    private String selected_month;
    private String selected_year;
    /**
     * Usable width in pixels: 85% of the screen less the 20 px of side padding, set in init before
     * any column is built.
     */
    private int width;

    private OnDateChangeListener onDateChangeListener;

    private boolean isShowTime = true;

    public static final String PATTERN = "yyyy/MM/dd HH:mm";
    public static final String PATTERN2 = "yyyy-MM-dd HH:mm";

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DatePickerView(Context context) {
        super(context);
        init();
    }

    private PickerView dayPicker;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private List<String> dayData = new ArrayList<String>();
    private List<String> hourData = new ArrayList<String>();
    private List<String> minuteData = new ArrayList<String>();

    private void init() {
        setPadding(10, 0, 10, 0);
        int screenWidth = ToolUtils.getScreenWidth(getContext());
        width = (int) (screenWidth * 0.85 - 20);
        Date date = new Date();
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
        sysDate = sdf.format(date);
        sys_minute = sysDate.substring(14);
        // Rounds up to a multiple of five minutes. At :37, 37 % 5 = 2, so 3 minutes are added,
        // giving :40. At :58, 2 minutes are added and formatting carries into the next hour.
        int m = Integer.valueOf(sys_minute) % 5;
        if (m > 0) {
            m = 5 - m;
        } else {
            m = 0;
        }
        time = time + m * 60 * 1000;
        sysDate = sdf.format(new Date(time));
        // Fields are cut by fixed positions of PATTERN: year 0-4, month 5-7, day 8-10, hour 11-13,
        // and the minutes from 14 on.
        sys_year = sysDate.substring(0, 4);
        sys_month = sysDate.substring(5, 7);
        sys_day = sysDate.substring(8, 10);
        sys_hour = sysDate.substring(11, 13);
        sys_minute = sysDate.substring(14);
        selected_year = sys_year;
        selected_month = sys_month;

        setOrientation(HORIZONTAL);
        addPickerView();
    }

    public void setDate(String date) {

        // The date must follow PATTERN2, and its minutes are read before parsing for the same
        // round-up as init. If parsing fails, the previous fields stay, but the columns are still
        // refilled and the listener is still told.
        sys_minute = date.substring(14);
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN2, Locale.getDefault());

        try {
            long time = sdf.parse(date).getTime();
            int m = Integer.valueOf(sys_minute) % 5;
            if (m > 0) {
                m = 5 - m;
            } else {
                m = 0;
            }
            time = time + m * 60 * 1000;
            sysDate = sdf.format(new Date(time));
            sys_year = sysDate.substring(0, 4);
            sys_month = sysDate.substring(5, 7);
            sys_day = sysDate.substring(8, 10);
            sys_hour = sysDate.substring(11, 13);
            sys_minute = sysDate.substring(14);
            selected_year = sys_year;
            selected_month = sys_month;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setDataList();
        if (null != onDateChangeListener)
            onDateChangeListener.onDateChange(getCurrentDate());
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    private void showTimePicker(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    private void addPickerView() {
        // Columns are added left to right in this order.
        dayPicker = generateItem("日");
        hourPicker = generateItem("时");
        minutePicker = generateItem("分");

        dayPicker.setOnSelectListener(this);
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        setDataList();
    }

    private void setDataList() {
        // The day column is rebuilt from sys_day here; the hour and minute columns only when
        // isShowTime is set.
        setDay(true);
        if (isShowTime) {
            setHour();
            seMinute();
        }
    }

    private PickerView generateItem(String msg) {

        LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER;
        itemParams.weight = 1;

        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(HORIZONTAL);
        item.setLayoutParams(itemParams);
        item.setGravity(Gravity.CENTER);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        PickerView pickerView = new PickerView(getContext());
        // The picker gets 2/9 and its label 1/9 of width, so the three columns share the full
        // width.
        pickerView.setWidth(width * 2 / 9);
        pickerView.setLayoutParams(params);
        item.addView(pickerView);

        TextView msgTv = new TextView(getContext());
        msgTv.setLayoutParams(params);
        msgTv.setText(msg);
        msgTv.setWidth(width * 1 / 9);
        msgTv.setTextSize(16);
        msgTv.setGravity(Gravity.CENTER);
        item.addView(msgTv);

        addView(item);

        return pickerView;
    }

    @Override
    public void onSelect(String text) {
        if (null != onDateChangeListener)
            onDateChangeListener.onDateChange(getCurrentDate());
    }

    /**
     * Builds the result from picker indexes: the day is index + 1, the hour uses setHour's
     * mapping, and the minute is index × 5. Indexes 14, 8 and 7 give day 15 at 09:35.
     */
    public String getCurrentDate() {
        int dSelection = dayPicker.getSelection();
        String day = addZeroPrefix(dSelection + 1);
        String date = selected_year + "-" + selected_month + "-" + day;

        final String hour;
        final String minute;
        int hourSelection = hourPicker.getSelection();
        int minuteSelection = minutePicker.getSelection() * 5;
        // Index 23 is the "24" entry, which stands for midnight and comes back as "00".
        if (hourSelection == 23) {
            hour = "00";
        } else {
            hour = addZeroPrefix(hourSelection + 1);
        }
        minute = addZeroPrefix(minuteSelection);

        date = date + " " + hour + ":" + minute;
        return date;
    }

    public String getYearAndMonth() {
        return selected_year + "年" + selected_month + "月";
    }

    public void setSelectedYear(String selectedYear) {
        selected_year = selectedYear;
        setDay(false);
    }

    public void setSelectedMonth(String selectedMonth) {
        selected_month = selectedMonth;
        setDay(false);
    }

    public void setYearAndMonth(String selectedYear, String selectedMonth) {
        selected_year = selectedYear;
        selected_month = selectedMonth;
        setDay(false);
    }

    /**
     * isFirst selects sys_day. Otherwise the old index is kept and clamped to the last entry when
     * count shrinks, so index 30 with a count of 28 becomes 27. count comes from
     * CalendarUtils.getDaysOfMonth.
     */
    private void setDay(boolean isFirst) {
        int dSelection = dayPicker.getSelection();
        int count = CalendarUtils.getDaysOfMonth(Integer.valueOf(selected_year), Integer.valueOf(selected_month));
        dayData.clear();
        for (int i = 1; i < count + 1; i++) {
            dayData.add("" + i);
        }
        dayPicker.setData(dayData);
        if (isFirst) {
            dSelection = Integer.valueOf(sys_day) - 1;
            dayPicker.setSelected(Integer.valueOf(sys_day) - 1);
        } else if (dSelection >= dayData.size()) {
            dSelection = dayData.size() - 1;
        }
        dayPicker.setSelected(dSelection);
    }

    private void setHour() {
        hourData.clear();
        // Labels run from 01 to 24, so index i means hour i + 1 and midnight is index 23. Hour 09
        // selects index 8.
        for (int i = 1; i < 25; i++) {
            hourData.add(addZeroPrefix(i));
        }
        hourPicker.setData(hourData);
        if (sys_hour.equals("00")) {
            hourPicker.setSelected(23);
        } else {
            hourPicker.setSelected(Integer.valueOf(sys_hour) - 1);
        }
    }

    private void seMinute() {
        minuteData.clear();
        // Twelve entries, 00 to 55. The index is minute / 5, which is exact because sys_minute was
        // rounded to a multiple of five.
        for (int i = 0; i < 60; i += 5) {
            minuteData.add(addZeroPrefix(i));
        }
        minutePicker.setData(minuteData);
        minutePicker.setSelected(Integer.valueOf(sys_minute) / 5);
    }

    private String addZeroPrefix(int i) {
        // Pads single digits to two characters: 7 gives "07", and 12 stays "12".
        if (i < 10) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }

    public void nextMonth() {
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        // December rolls over to January of the next year, and setYearAndMonth then rebuilds the
        // day column.
        if (m + 1 > 12) {
            m = 1;
            y++;
        } else {
            m++;
        }
        selected_month = addZeroPrefix(m);
        selected_year = addZeroPrefix(y);
        setYearAndMonth(selected_year, selected_month);
    }

    public void preMonth() {
        int m = Integer.valueOf(selected_month);
        int y = Integer.valueOf(selected_year);
        // January rolls back to December of the previous year.
        if (m - 1 <= 0) {
            m = 12;
            y--;
        } else {
            m--;
        }
        selected_month = addZeroPrefix(m);
        selected_year = addZeroPrefix(y);
        setYearAndMonth(selected_year, selected_month);
    }

    public interface OnDateChangeListener {
        void onDateChange(String date);
    }
}
