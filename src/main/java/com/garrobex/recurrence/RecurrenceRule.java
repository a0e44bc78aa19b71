package com.garrobex.recurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A task's recurrence, read from the text of an RRULE (RFC 5545): FREQ, INTERVAL, COUNT, UNTIL,
 * BYDAY, BYMONTHDAY, BYMONTH and BYSETPOS; other parts, such as WKST, move no task date.
 * <p>
 * The values follow the task model: type 0 daily, 1 weekly, 2 monthly on a day, 3 monthly on
 * the nth day of week, 5 yearly on a day, 6 yearly on the nth day of week. Days of week are a
 * mask with bit 0 for Sunday (62 weekdays, 65 weekend days, 127 any day); the nth week is 1-4,
 * or 5 for the last. The last day of the month (BYMONTHDAY=-1) is the last of any day (127, 5).
 * </p>
 */
public class RecurrenceRule {

    private static final String DAY_CODES = "SUMOTUWETHFRSA";

    private final String text;
    private int type;
    private int interval = 1;
    private int occurrenceCount = 0;
    /** -1 when the rule has no UNTIL. */
    private long endTime = -1;
    private int daysOfWeek = 0;
    private int dayOfMonth = 0;
    private int nthWeek = 0;
    private int month = 0;

    public RecurrenceRule(final String rrule) throws ParseException {
        this(rrule, 0);
    }

    /**
     * @param rrule the RRULE text, without the "RRULE:" name.
     * @param start the start of the recurrence (a UTC day). When positive, it gives the day of
     *              week, day of month and month that the rule leaves out, as DTSTART does.
     */
    public RecurrenceRule(final String rrule, final long start) throws ParseException {
        if (rrule == null) {
            throw new ParseException("No rule", 0);
        }
        text = rrule;
        String frequency = null;
        for (final String part : rrule.toUpperCase(Locale.US).split(";")) {
            final String[] pair = part.split("=", 2);
            final String value = pair.length > 1 ? pair[1].trim() : "";
            switch (pair[0].trim()) {
                case "FREQ":
                    frequency = value;
                    break;
                case "INTERVAL":
                    interval = Integer.parseInt(value);
                    break;
                case "COUNT":
                    occurrenceCount = Integer.parseInt(value);
                    break;
                case "UNTIL":
                    endTime = parseUntil(value);
                    break;
                case "BYDAY":
                    for (final String day : value.split(",")) {
                        final int code = day.length() - 2;
                        final int index = code < 0 ? -1 : DAY_CODES.indexOf(day.substring(code));
                        if (index < 0 || index % 2 != 0) {
                            throw new ParseException("Bad BYDAY in " + rrule, 0);
                        }
                        daysOfWeek |= 1 << (index / 2);
                        if (code > 0) {
                            nthWeek = toNthWeek(day.substring(0, code), rrule);
                        }
                    }
                    break;
                case "BYSETPOS":
                    nthWeek = toNthWeek(value.split(",")[0], rrule);
                    break;
                case "BYMONTHDAY":
                    dayOfMonth = Integer.parseInt(value.split(",")[0]);
                    break;
                case "BYMONTH":
                    month = Integer.parseInt(value.split(",")[0]);
                    break;
                default:
                    break;
            }
        }
        if (dayOfMonth == -1) {
            daysOfWeek = 127;
            nthWeek = 5;
            dayOfMonth = 0;
        }
        if ("DAILY".equals(frequency)) {
            type = 0;
        } else if ("WEEKLY".equals(frequency)) {
            type = 1;
        } else if ("MONTHLY".equals(frequency)) {
            type = nthWeek > 0 ? 3 : 2;
        } else if ("YEARLY".equals(frequency)) {
            type = nthWeek > 0 ? 6 : 5;
        } else {
            throw new ParseException("Unsupported FREQ in " + rrule, 0);
        }

        if (start > 0) {
            final Calendar startDay = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            startDay.setTimeInMillis(start);
            if (type == 1 && daysOfWeek == 0) {
                daysOfWeek = 1 << (startDay.get(Calendar.DAY_OF_WEEK) - 1);
            }
            if ((type == 2 || type == 5) && dayOfMonth == 0) {
                dayOfMonth = startDay.get(Calendar.DAY_OF_MONTH);
            }
            if (type >= 5 && month == 0) {
                month = startDay.get(Calendar.MONTH) + 1;
            }
        }
    }

    /** 1-4 stay, 5 and -1 (the last) give 5. */
    private static int toNthWeek(final String value, final String rrule) throws ParseException {
        final int nth = Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
        if (nth == 0 || nth < -1 || nth > 5) {
            throw new ParseException("Unsupported week number in " + rrule, 0);
        }
        return nth == -1 ? 5 : nth;
    }

    /**
     * UNTIL is a date (yyyyMMdd) or a date and time (yyyyMMdd'T'HHmmss, with or without Z). Both
     * are read as UTC: the app keeps days as UTC days, so the date written is the date shown.
     */
    private static long parseUntil(final String value) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(
                value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(value).getTime();
    }

    public int getType() {
        return type;
    }

    public int getInterval() {
        return interval;
    }

    public int getOccurrenceCount() {
        return occurrenceCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getNthWeek() {
        return nthWeek;
    }

    public int getMonth() {
        return month;
    }

    /** The RRULE text the rule was read from. */
    @Override
    public String toString() {
        return text;
    }

    /** Rules are equal when they give the same dates, whatever the order of their parts. */
    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof RecurrenceRule)) {
            return false;
        }
        final RecurrenceRule rule = (RecurrenceRule) other;
        return type == rule.type && interval == rule.interval
                && occurrenceCount == rule.occurrenceCount && endTime == rule.endTime
                && daysOfWeek == rule.daysOfWeek && dayOfMonth == rule.dayOfMonth
                && nthWeek == rule.nthWeek && month == rule.month;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, interval, occurrenceCount, endTime, daysOfWeek, dayOfMonth,
                nthWeek, month);
    }
}
