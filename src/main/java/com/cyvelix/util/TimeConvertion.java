/*
 * Routes every clock read through one method, so row stamps and calendars come from the same
 * source.
 */
package com.cyvelix.util;

import java.util.Calendar;

/**
 * The clock the data-access classes stamp rows with.
 */
public class TimeConvertion {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** A calendar in the default time zone and locale. */
    public static Calendar getDefaultCalendar() {
        return Calendar.getInstance();
    }

    /** A calendar set to the current time. */
    public static Calendar getCurrentCalendar() {
        Calendar calendar = getDefaultCalendar();
        // Sets the time from currentTimeMillis explicitly, so the calendar agrees with the clock
        // used to stamp rows.
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }
}
