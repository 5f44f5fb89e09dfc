package com.ixvivik.qihua.view.datepicker;

import java.util.Calendar;

/**
 * Calendar sums for the date wheels.
 */
public class CalendarUtils {

    /** month is 1 to 12; February of a leap year gives 29. */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
