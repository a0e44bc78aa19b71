package com.garrobex.common.ui.recurrence;

import java.text.DateFormatSymbols;

/**
 * Wraps a day of the week, providing an RRULE representation as well.
 */
public class WeekStartDay {

    /** The day of the week in textual form */
    public final String fullName;
    /** A short form of fullName */
    public final String shortName;
    /** A value representing the day in an RRULE's WKST component eg. MO, SU and so forth. */
    public final String rruleCode;
    /** The index to display this week day */
    public final int displayOrder;
    /** The Calendar.DAY_OF_WEEK value represented by this object */
    public final int calendarField;

    /**
     * dayName indexes the DateFormatSymbols weekday arrays, which use the Calendar day constants
     * 1–7. Index 0 of those arrays is empty.
     */
    public WeekStartDay(final int dayName, final DateFormatSymbols symbols, final int order, final int calendarField, final String rrule) {
        this.fullName = symbols.getWeekdays()[dayName];
        this.shortName = symbols.getShortWeekdays()[dayName];
        this.rruleCode = rrule;
        this.displayOrder = order;
        this.calendarField = calendarField;
    }
}
