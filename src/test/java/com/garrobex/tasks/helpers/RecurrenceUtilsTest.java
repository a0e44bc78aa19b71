package com.garrobex.tasks.helpers;

import static org.junit.Assert.assertEquals;

import com.garrobex.recurrence.RecurrenceRule;

import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start a rule takes from a due date (the local day, kept as a UTC day), back as a due date. */
public class RecurrenceUtilsTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // West of UTC, so a late evening is already the next day in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static long midnight(final int year, final int month, final int day) {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    private static long evening(final int year, final int month, final int day) {
        return new GregorianCalendar(year, month - 1, day, 23, 30).getTimeInMillis();
    }

    private static long dueFor(final String rule, final long due) throws ParseException {
        return RecurrenceUtils.toLocalMidnight(RecurrenceUtils.nextOccurrence(new RecurrenceRule(rule), due, false));
    }

    @Test
    public void nthDayRulesCountDaysOfTheirGroup() throws ParseException {
        // 1 September 2025 is a Monday; 1 October a Wednesday; 28 February 2026 a Saturday.
        assertEquals(midnight(2025, 9, 2), dueFor("FREQ=MONTHLY;BYDAY=MO,TU,WE,TH,FR;BYSETPOS=2", evening(2025, 9, 1)));
        assertEquals(midnight(2025, 10, 2), dueFor("FREQ=MONTHLY;BYDAY=MO,TU,WE,TH,FR;BYSETPOS=2", evening(2025, 9, 3)));
        assertEquals(midnight(2025, 9, 28), dueFor("FREQ=MONTHLY;BYDAY=SA,SU;BYSETPOS=-1", evening(2025, 9, 1)));
        assertEquals(midnight(2025, 9, 3), dueFor("FREQ=MONTHLY;BYDAY=SU,MO,TU,WE,TH,FR,SA;BYSETPOS=3", evening(2025, 9, 1)));
        assertEquals(midnight(2026, 2, 28), dueFor("FREQ=YEARLY;BYMONTH=2;BYDAY=SA,SU;BYSETPOS=-1", evening(2025, 3, 1)));
    }

    @Test
    public void monthDaysSkipMonthsTooShortForThem() throws ParseException {
        assertEquals(midnight(2025, 3, 30), dueFor("FREQ=MONTHLY;BYMONTHDAY=30", evening(2025, 1, 31)));
        assertEquals(midnight(2025, 3, 29), dueFor("FREQ=MONTHLY;BYMONTHDAY=29", evening(2025, 1, 30)));
        assertEquals(midnight(2024, 2, 29), dueFor("FREQ=MONTHLY;BYMONTHDAY=29", evening(2024, 1, 30)));
        // A rule that regenerates starts on the due day itself.
        assertEquals(midnight(2025, 1, 31), RecurrenceUtils.toLocalMidnight(
                RecurrenceUtils.nextOccurrence(new RecurrenceRule("FREQ=MONTHLY;BYMONTHDAY=30"), evening(2025, 1, 31), true)));
    }
}
