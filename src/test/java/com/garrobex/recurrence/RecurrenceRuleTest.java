/*
 * Parses recurrence rule strings and checks the type, interval, day bits, week position, month and
 * day they yield, how a rule ends, what a start time fills in, and which strings are refused.
 */
package com.garrobex.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class RecurrenceRuleTest {

    /**
     * Returns midnight UTC of a date; clear() zeroes the time fields and the month is made
     * zero-based for Calendar, so utc(2025, 3, 5) is 5 March.
     */
    private static long utc(final int year, final int month, final int day) {
        final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void readsThePickersRules() throws ParseException {
        final RecurrenceRule weekly = new RecurrenceRule("FREQ=WEEKLY;WKST=MO;INTERVAL=2;BYDAY=MO,WE");
        assertEquals(1, weekly.getType());
        assertEquals(2, weekly.getInterval());
        // Days are bits with Sunday as bit 0, so Monday is 2 and Wednesday 8; a rule without
        // INTERVAL reads as 1, as below.
        assertEquals(2 | 8, weekly.getDaysOfWeek());

        final RecurrenceRule monthly = new RecurrenceRule("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=30");
        assertEquals(2, monthly.getType());
        assertEquals(1, monthly.getInterval());
        assertEquals(30, monthly.getDayOfMonth());

        final RecurrenceRule fifthTuesday = new RecurrenceRule("FREQ=MONTHLY;WKST=SU;BYDAY=5TU");
        assertEquals(3, fifthTuesday.getType());
        assertEquals(4, fifthTuesday.getDaysOfWeek());
        assertEquals(5, fifthTuesday.getNthWeek());

        final RecurrenceRule yearly = new RecurrenceRule("FREQ=YEARLY;WKST=SU;BYMONTH=3;BYMONTHDAY=15");
        assertEquals(5, yearly.getType());
        assertEquals(3, yearly.getMonth());
        assertEquals(15, yearly.getDayOfMonth());
    }

    @Test
    public void readsDayGroupsAndLastDaysAsNthDays() throws ParseException {
        final RecurrenceRule secondWeekday = new RecurrenceRule("FREQ=MONTHLY;BYDAY=MO,TU,WE,TH,FR;BYSETPOS=2");
        assertEquals(3, secondWeekday.getType());
        // A day group with BYSETPOS keeps its days as bits, Monday to Friday being 2+4+8+16+32 =
        // 62.
        assertEquals(62, secondWeekday.getDaysOfWeek());
        assertEquals(2, secondWeekday.getNthWeek());

        final RecurrenceRule lastWeekendDay = new RecurrenceRule("FREQ=YEARLY;BYMONTH=2;BYDAY=SA,SU;BYSETPOS=-1");
        assertEquals(6, lastWeekendDay.getType());
        assertEquals(65, lastWeekendDay.getDaysOfWeek());
        // A last position (-1) reads as week 5; Saturday and Sunday give 64+1 = 65.
        assertEquals(5, lastWeekendDay.getNthWeek());

        final RecurrenceRule lastDay = new RecurrenceRule("FREQ=MONTHLY;BYMONTHDAY=-1");
        assertEquals(3, lastDay.getType());
        // The last day of the month becomes position 5 over all seven days, 127.
        assertEquals(127, lastDay.getDaysOfWeek());
        assertEquals(5, lastDay.getNthWeek());

        assertEquals(5, new RecurrenceRule("FREQ=MONTHLY;BYDAY=-1FR").getNthWeek());
    }

    @Test
    public void endsOnAUtcUntilAfterACountOrNever() throws ParseException {
        // A UTC date-time UNTIL ends at that instant, here 9 hours past midnight UTC.
        assertEquals(utc(2025, 3, 5) + 9 * 3600000L,
                new RecurrenceRule("FREQ=DAILY;UNTIL=20250305T090000Z").getEndTime());
        assertEquals(utc(2025, 3, 5), new RecurrenceRule("FREQ=DAILY;UNTIL=20250305").getEndTime());

        final RecurrenceRule counted = new RecurrenceRule("FREQ=DAILY;COUNT=10");
        assertEquals(10, counted.getOccurrenceCount());
        // A counted rule has no end time, given as -1, and a rule with neither COUNT nor UNTIL has
        // a count of 0.
        assertEquals(-1, counted.getEndTime());
        assertEquals(0, new RecurrenceRule("FREQ=DAILY").getOccurrenceCount());
    }

    @Test
    public void takesDaysTheRuleLeavesOutFromTheStart() throws ParseException {
        // 4 September 2025 is a Thursday (bit 4).
        assertEquals(16, new RecurrenceRule("FREQ=WEEKLY", utc(2025, 9, 4)).getDaysOfWeek());
        // Without BYDAY a weekly rule takes the start's weekday; with BYDAY the rule's own days
        // stand.
        assertEquals(2, new RecurrenceRule("FREQ=WEEKLY;BYDAY=MO", utc(2025, 9, 4)).getDaysOfWeek());

        // A yearly rule with no month or day takes both from the start, 15 March.
        final RecurrenceRule yearly = new RecurrenceRule("FREQ=YEARLY", utc(2025, 3, 15));
        assertEquals(3, yearly.getMonth());
        assertEquals(15, yearly.getDayOfMonth());
    }

    @Test
    public void rejectsRulesItCannotRead() {
        for (final String rule : new String[] {null, "INTERVAL=2", "FREQ=HOURLY",
                "FREQ=WEEKLY;BYDAY=XX", "FREQ=MONTHLY;BYDAY=-2MO", "FREQ=DAILY;UNTIL=2025"}) {
            // Refused: no rule, no FREQ, an unsupported frequency, an unknown day, a position from
            // the end other than -1, and an UNTIL that is neither a date nor a date-time; the rule
            // string labels a failure.
            assertThrows(rule, ParseException.class, () -> new RecurrenceRule(rule));
        }
    }
}
