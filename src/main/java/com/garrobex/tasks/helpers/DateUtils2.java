/*
 * Moves a day timestamp between UTC and the device's default time zone. The calendar date (year,
 * month, day) read in the source zone is kept, and midnight of that date is rebuilt in the target
 * zone.
 */
package com.garrobex.tasks.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateUtils2 {

    public static long utcToLocalDay(long utcDayMillis) {
        return convertDay(utcDayMillis, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    public static long localToUtcDay(long localDayMillis) {
        return convertDay(localDayMillis, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    static long convertDay(long day, TimeZone dayTz, TimeZone newTz) {
        long convertedDay = 0;
        // Zero or negative input is not converted and returns 0.
        if (day > 0) {
            final Calendar dayC = new GregorianCalendar(dayTz);
            dayC.setTimeInMillis(day);
            final Calendar newC = new GregorianCalendar(newTz);
            // In a zone five hours behind UTC, a UTC midnight value comes back five hours later,
            // at that date's local midnight.
            newC.set(dayC.get(Calendar.YEAR), dayC.get(Calendar.MONTH), dayC.get(Calendar.DATE), 0, 0,
                    0);
            // set() does not touch milliseconds, and the calendar starts at the current time, so
            // without this line the result would carry a stray millisecond offset.
            newC.set(Calendar.MILLISECOND, 0);
            convertedDay = newC.getTimeInMillis();
        }
        return convertedDay;
    }

}
