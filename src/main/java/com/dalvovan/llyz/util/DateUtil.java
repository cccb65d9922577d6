package com.dalvovan.llyz.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates are yyyy-MM-dd; each distance counts back from now (or from the given day).
 */
public class DateUtil {

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** First day of the month distance + 1 months back: getMonthFirst(-1) is this month's. */
    public static String getMonthFirst(int distance) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -(distance + 1));
        return format(calendar);
    }

    /** Last day of the month distance months back: getMonthLast(0) is this month's. */
    public static String getMonthLast(int distance) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -distance);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar);
    }

    /** The day distance days before day. */
    public static String getDistanceDay(String day, int distance) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
            calendar.add(Calendar.DAY_OF_MONTH, -distance);
            return format(calendar);
        } catch (Exception e) {
            return day;
        }
    }

    /** Whether "date time" (or a date alone) falls on today. */
    public static boolean isToday(String dateTime) {
        return dateTime != null && dateTime.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
}
