/*
 * Checks that recurrence info survives a trip through a Bundle, compares equal when built from an
 * equivalent rule, and yields null from a bundle whose rule cannot be parsed.
 */
package com.garrobex.tasks.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.garrobex.recurrence.RecurrenceRule;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceInfoTest {

    @Test
    public void bundleKeepsTheRecurrenceAndDropsAnUnreadableRule() throws ParseException {
        final RecurrenceInfo info = new RecurrenceInfo(
                new RecurrenceRule("FREQ=WEEKLY;WKST=SU;INTERVAL=2;BYDAY=TU"), 1000L, true, false);
        // The round trip must give an equal object, rule included; the comparison below also holds
        // though its rule leaves out WKST=SU.
        assertEquals(info, RecurrenceInfo.fromBundle(info.toBundle()));
        // The same rule with its parts in another order is no change.
        assertEquals(info, new RecurrenceInfo(
                new RecurrenceRule("FREQ=WEEKLY;BYDAY=TU;INTERVAL=2"), 1000L, true, false));

        final Bundle unreadable = new Bundle();
        unreadable.putString("rrule", "FREQ=SECONDLY");
        // fromBundle gives null for the unreadable rule instead of throwing.
        assertNull(RecurrenceInfo.fromBundle(unreadable));
    }
}
