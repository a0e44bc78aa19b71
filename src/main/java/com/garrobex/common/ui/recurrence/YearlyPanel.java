/*
 * Yearly recurrence panel that adds the YEARLY frequency and year-based interval wording to its
 * superclass, and makes every written rule name a month and a day of month.
 */
package com.garrobex.common.ui.recurrence;

import android.app.FragmentManager;
import android.view.View;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.ChangeCallback;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.UntilDateSource;

import java.util.Calendar;

/**
 * YearlyPanel implements the EndPanel with yearly recurrence rules.
 */
class YearlyPanel extends RecurrenceEndPanel {

    public YearlyPanel(final View panel, final FragmentManager fragmentManager,
            final ChangeCallback callback, final UntilDateSource untilSource) {
        super(panel, fragmentManager, callback, untilSource);
    }

    @Override
    public void writeToRule(final RecurrenceRule recurrenceRule) {
        super.writeToRule(recurrenceRule);
        // Runs after the superclass, so any month or month-day already written is kept; only empty
        // lists get defaults from the until source's calendar.
        this.addDefaultDate(recurrenceRule, this.untilSource.getCalendar());
    }

    @Override
    public String getFrequency() {
        return "YEARLY";
    }

    @Override
    public void setInterval(final String interval) {
        setPluralText(Integer.valueOf(interval), R.plurals.commonui_recurrence_plural_years);

    }

    private void addDefaultDate(final RecurrenceRule recurrenceRule, final Calendar cal) {
        // ensure mandatory element have a value
        if (recurrenceRule.byMonth.isEmpty()) {
            // Calendar.MONTH counts from 0, so adding 1 gives the 1-based month: a calendar on 15
            // March yields byMonth "3" and byMonthDay "15".
            recurrenceRule.byMonth.add(Integer.toString(cal.get(Calendar.MONTH) + 1));
        }
        if (recurrenceRule.byMonthDay.isEmpty()) {
            recurrenceRule.byMonthDay.add(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
        }
    }
}
