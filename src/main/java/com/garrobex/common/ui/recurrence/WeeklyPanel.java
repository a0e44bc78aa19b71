/*
 * Weekly recurrence panel that adds seven day-of-week toggles to the end-panel behaviour of its
 * superclass. The constructor binds one toggle per entry of RecurrenceUtils.weekStartDays, using
 * each entry's calendarField as the toggle's view id and its short name as the label. Checked
 * state lives only in those toggle views: populate and setNextPage check buttons, writeToRule
 * reads them into the rule's byDay list, and isValid rejects a state with no day checked. Every
 * toggle change is reported through the same ChangeCallback the superclass receives.
 */
package com.garrobex.common.ui.recurrence;

import android.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.ChangeCallback;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.UntilDateSource;

import java.util.Calendar;

/**
 * WeeklyPanel implements the EndPanel with weekly recurrence rules.
 */
class WeeklyPanel extends RecurrenceEndPanel {
    /**
     * Row containers holding the day toggles; they are shown or removed together with the panel's
     * active state.
     */
    private final View row1;
    private final View row2;
    /**
     * Kept so toggles can be looked up by id later; each check or read searches this view instead
     * of holding button references.
     */
    private final View rootView;

    public WeeklyPanel(final View panel, final FragmentManager fragmentManager, final ChangeCallback
            callback, final UntilDateSource untilSource) {
        super(panel, fragmentManager, callback, untilSource);
        rootView = panel;
        row1 = panel.findViewById(R.id.commonui_recurrence_week_row1);
        row2 = panel.findViewById(R.id.commonui_recurrence_week_row2);

        // toggle buttons
        for (final int calendarField : RecurrenceUtils.weekStartDays.keySet()) {
            // HashMap key order does not matter here, since each day binds its own view
            // independently.
            this.bindToggle(RecurrenceUtils.weekStartDays.get(calendarField), callback);
        }

    }

    /**
     * Checks the toggle for the day of week of the until source's calendar, so a calendar on a
     * Wednesday checks the Wednesday button. Every value from 1 to 7 has a map entry. No other day
     * is cleared, and the page change itself is left to the superclass.
     */
    @Override
    public RecurrencePage setNextPage(final RecurrencePage input) {
        // pre-select the day of the week of the source calendar
        this.checkButton(RecurrenceUtils.weekStartDays.get(this.untilSource.getCalendar().get(Calendar.DAY_OF_WEEK)).calendarField);
        return super.setNextPage(input);
    }

    @Override
    public void populate(final RecurrenceRule recurrenceRule) {
        // Superclass fields are filled first; checkDays only ever sets toggles to checked, so a
        // day checked earlier but absent from byDay stays checked.
        super.populate(recurrenceRule);
        this.checkDays(recurrenceRule.byDay);
    }

    @Override
    public String getFrequency() {
        return "WEEKLY";
    }

    @Override
    public void setActive(final boolean isActive) {
        super.setActive(isActive);

        // GONE rather than INVISIBLE, so inactive rows take no layout space.
        this.row1.setVisibility(isActive ? View.VISIBLE : View.GONE);
        this.row2.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInterval(final String input) {
        // Integer.valueOf throws NumberFormatException on non-numeric text, so the input must be a
        // plain integer string; "2" selects the plural form for two weeks.
        this.setPluralText(Integer.valueOf(input), R.plurals.commonui_recurrence_plural_weeks);
    }

    @Override
    public boolean isValid() {
        // Both must hold: a weekly rule with no day checked is invalid even when the superclass
        // accepts its own fields.
        return super.isValid() && this.anyDaySelected();
    }

    @Override
    public void writeToRule(final RecurrenceRule recurrenceRule) {
        // Codes are appended after the superclass writes its part, in fixed Sunday-to-Saturday
        // order whatever the locale's first weekday is; with Monday and Friday checked, byDay
        // gains "MO" then "FR".
        super.writeToRule(recurrenceRule);

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.SUNDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.SUNDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.MONDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.MONDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.TUESDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.TUESDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.WEDNESDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.WEDNESDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.THURSDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.THURSDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.FRIDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.FRIDAY).rruleCode);
        }

        if (this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.SATURDAY).calendarField)) {
            recurrenceRule.byDay.add(RecurrenceUtils.weekStartDays.get(Calendar.SATURDAY).rruleCode);
        }
    }

    private void bindToggle(final WeekStartDay weekStartDay, final ChangeCallback callback) {
        // calendarField is passed as a view id, so each entry must name a ToggleButton inside
        // rootView.
        final ToggleButton toggleButton = (ToggleButton) this.rootView.findViewById(weekStartDay.calendarField);

        // Bind using the values derived for the locale
        toggleButton.setTextOn(weekStartDay.shortName);
        // The same text for on, off and current state keeps the label as the locale's short day
        // name whichever way the button is toggled.
        toggleButton.setTextOff(weekStartDay.shortName);
        toggleButton.setText(weekStartDay.shortName);

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                // Fires for user taps and also for programmatic setChecked calls that change the
                // state, such as those from checkDays and setNextPage.
                callback.onChanged();
            }
        });
    }

    private void checkButton(final int buttonId) {
        ((ToggleButton) this.rootView.findViewById(buttonId)).setChecked(true);
    }

    private boolean isButtonChecked(final int calendarField) {
        return ((ToggleButton) this.rootView.findViewById(calendarField)).isChecked();
    }

    private void checkDays(final RecurrenceRule.RuleValueList ruleValueList) {
        // Codes match case-insensitively, so "mo" checks Monday; a code matching no day is skipped
        // without error.
        for (final String rruleCode : ruleValueList) {
            if (RecurrenceUtils.weekStartDays.get(Calendar.SUNDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.SUNDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.MONDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.MONDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.TUESDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.TUESDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.WEDNESDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.WEDNESDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.THURSDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.THURSDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.FRIDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.FRIDAY).calendarField);
            } else if (RecurrenceUtils.weekStartDays.get(Calendar.SATURDAY).rruleCode.equalsIgnoreCase(rruleCode)) {
                this.checkButton(RecurrenceUtils.weekStartDays.get(Calendar.SATURDAY).calendarField);
            }
        }
    }

    private boolean anyDaySelected() {
        // Stops at the first checked day, testing in Sunday-to-Saturday order.
        return this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.SUNDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.MONDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.TUESDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.WEDNESDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.THURSDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.FRIDAY).calendarField) ||
                this.isButtonChecked(RecurrenceUtils.weekStartDays.get(Calendar.SATURDAY).calendarField);
    }
}
