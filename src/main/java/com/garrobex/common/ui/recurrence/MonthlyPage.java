/*
 * Monthly recurrence page that adds a choice between the same day of the month and the same
 * weekday position in the month, both read from the UntilDateSource calendar. setNextPage labels
 * the weekday option. populate picks an option by whether the rule has BYDAY values. writeToRule
 * runs the base write and then adds one BYMONTHDAY or BYDAY value. The radio group is shown only
 * while the page is active.
 */
package com.garrobex.common.ui.recurrence;

import android.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import com.garrobex.common.ui.R;

import java.util.Calendar;

/**
 * Page layout for a monthly recurrence pattern choice.
 */
class MonthlyPage extends RecurrenceEndPanel {

    private final View monthlyGroup;
    private final RadioButton eachDayButton;
    private final RadioButton weekDayButton;

    public MonthlyPage(View container, FragmentManager ui, RecurrenceUtils.ChangeCallback changeCallback, RecurrenceUtils.UntilDateSource untilSource) {
        super(container, ui, changeCallback, untilSource);
        monthlyGroup = container.findViewById(R.id.commonui_recurrence_monthly_radio_group);
        eachDayButton = (RadioButton) container.findViewById(R.id.commonui_recurrence_monthly_each_day_button);
        weekDayButton = (RadioButton) container.findViewById(R.id.commonui_recurrence_monthly_every_week_day_button);
    }

    @Override
    public RecurrencePage setNextPage(RecurrencePage next) {
        // The label array is chosen by the calendar's weekday through
        // RecurrenceUtils.weekStartDays and indexed by the week-in-month ordinal, so the second
        // Tuesday (DAY_OF_WEEK_IN_MONTH 2) reads index 1.
        String[] weekDays = resources.getStringArray(RecurrenceUtils.weekStartDays.get(untilSource.getCalendar().get(Calendar.DAY_OF_WEEK)).displayOrder);
        int dow = untilSource.getCalendar().get(Calendar.DAY_OF_WEEK_IN_MONTH);
        weekDayButton.setText(weekDays[dow - 1]);
        // Linking a next page resets the choice to the day-of-month option.
        if (next != null) {
            eachDayButton.setChecked(true);
        }
        return super.setNextPage(next);
    }

    @Override
    public void populate(RecurrenceRule rule) {
        super.populate(rule);
        // An empty BYDAY list means the rule repeats by day of month.
        if (rule.byDay.isEmpty()) {
            eachDayButton.setChecked(true);
        } else {
            weekDayButton.setChecked(true);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        monthlyGroup.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getFrequency() {
        return "MONTHLY";
    }

    @Override
    public void setInterval(String text) {
        setPluralText(Integer.valueOf(text), R.plurals.commonui_recurrence_plural_months);
    }

    @Override
    public void writeToRule(RecurrenceRule rule) {
        super.writeToRule(rule);
        addMonthlyRule(rule);
    }

    private void addMonthlyRule(RecurrenceRule rule) {
        if (eachDayButton.isChecked()) {
            // A calendar on the 15th adds "15".
            rule.byMonthDay.add(Integer.toString(untilSource.getCalendar().get(Calendar.DAY_OF_MONTH)));
        } else {
            // The week-in-month ordinal is followed by the weekday's rruleCode, so a third Friday
            // adds "3" plus that code.
            rule.byDay.add(Integer.toString(untilSource.getCalendar().get(Calendar.DAY_OF_WEEK_IN_MONTH)) + RecurrenceUtils.weekStartDays.get(untilSource.getCalendar().get(Calendar.DAY_OF_WEEK)).rruleCode);
        }
    }
}
