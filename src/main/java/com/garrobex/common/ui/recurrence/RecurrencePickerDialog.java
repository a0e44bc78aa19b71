/*
 * Dialog for editing a recurrence rule, with five panels built over one inflated view: daily,
 * weekly, monthly, yearly and regenerate, at repeat spinner positions 0 to 4. Choosing a position
 * makes that panel current through setNextPage, which hides the old panel and carries its end
 * settings over. The first state comes either from the fragment arguments (start time, RRULE
 * string, regenerate flag) or from saved instance state. A rule loaded from the arguments is held
 * until the first spinner selection fills the chosen panel. Done writes the current panel into the
 * rule, reports its string and the regenerate flag to the listener, and dismisses.
 */
package com.garrobex.common.ui.recurrence;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.ChangeCallback;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.UntilDateSource;
import com.garrobex.common.ui.util.ThemeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dialog for the event repeat options. Displays a separate panel for all
 * supported repeat options.
 */
public class RecurrencePickerDialog extends DialogFragment {

    /**
     * onDone calls the listener directly, so setListener must be called before the user can press
     * Done.
     */
    public interface ResultListener {

        /**
         * Callback to return the current recurrence rule as a String
         * 
         * @param rRule
         *            The current recurrence rule.
         * @param regenerate
         *            True if the rule is a regenerate type, False otherwise.
         */
        void onRecurrenceChanged(String rRule, boolean regenerate);
    }

    /**
     * One rule object: filled from arguments, pushed into the first panel, then written back by
     * commitRule.
     */
    private RecurrenceRule rule = new RecurrenceRule();
    private RecurrencePage dailyPanel;
    private RecurrencePage monthlyPanel;
    private RecurrencePage weeklyPanel;
    private RecurrencePage yearlyPanel;
    private RecurrencePage regeneratePanel;
    private ResultListener listener;
    /**
     * Start time held in a GMT calendar; served as the until source's calendar and used for the
     * default week start in commitRule.
     */
    private Calendar startTime;
    private boolean regenerating;
    /**
     * The until date shared by all panels through the source built in createUntilSource.
     */
    private Date untilDate;
    private RecurrencePage currentPage;
    private Spinner repeatSpinner;
    private View doneButton;
    /**
     * True while a parsed rule is waiting to be pushed into the first selected panel.
     */
    private boolean rulePending = false;

    public RecurrencePickerDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.commonui_fragment_recurrence_picker_dialog, container);

        FragmentManager fm = this.getFragmentManager();

        // requestFeature has to run before the dialog's content is installed, which is why it is
        // called here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Setup repeat options
        repeatSpinner = (Spinner) v.findViewById(R.id.commonui_recurrence_repeat_spinner);

        final int tint = ThemeUtils.getTintColourPrimary(v.getContext());
        repeatSpinner.getBackground().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                onRepeatSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Every panel reports edits through this handler, so Done's enabled state follows the
        // current panel's isValid.
        ChangeCallback changeHandler = new ChangeCallback() {

            @Override
            public void onChanged() {
                updateDoneButton();
            }
        };

        // One source for all panels, so the until date survives panel switches.
        UntilDateSource untilSource = createUntilSource();

        // Each panel looks up its own widgets in the shared view.
        regeneratePanel = new RegeneratePanel(v, changeHandler);
        yearlyPanel = new YearlyPanel(v, fm, changeHandler, untilSource);
        monthlyPanel = new MonthlyPage(v, fm, changeHandler, untilSource);
        weeklyPanel = new WeeklyPanel(v, fm, changeHandler, untilSource);
        dailyPanel = new DailyPage(v, fm, changeHandler, untilSource);

        doneButton = v.findViewById(R.id.commonui_recurrence_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        if (savedInstanceState != null) {
            setStartTime(savedInstanceState.getLong("save_state_start_time"));
            rule.frequency = savedInstanceState.getString("save_state_temp_rrule_freq");
            regenerating = savedInstanceState.getBoolean("save_state_is_regenerating");
            // The saved frequency picks the panel directly instead of going through setNextPage;
            // the panel's restoreState then activates it. For example, "WEEKLY" with regenerating
            // false gives the weekly panel, and a missing frequency falls through to yearly.
            currentPage = panelFor(rule.frequency, regenerating);
            currentPage.restoreState(savedInstanceState);
        } else {
            loadArguments(getArguments());
        }

        return v;
    }

    private UntilDateSource createUntilSource() {
        return new UntilDateSource() {

            @Override
            public Date getUntilDate() {
                return untilDate;
            }

            @Override
            public void setUntilDate(Date date) {
                untilDate = date;
            }

            @Override
            public Calendar getCalendar() {
                return startTime;
            }
        };
    }

    private RecurrencePage panelFor(String frequency, boolean regenerate) {
        RecurrencePage panel;
        // The regenerate flag wins over the frequency; a null or unknown frequency gives the
        // yearly panel. Matching ignores case, like selectRepeatOption.
        if (regenerate) {
            panel = regeneratePanel;
        } else if ("DAILY".equalsIgnoreCase(frequency)) {
            panel = dailyPanel;
        } else if ("WEEKLY".equalsIgnoreCase(frequency)) {
            panel = weeklyPanel;
        } else if ("MONTHLY".equalsIgnoreCase(frequency)) {
            panel = monthlyPanel;
        } else {
            panel = yearlyPanel;
        }
        return panel;
    }

    private void updateDoneButton() {

        // Before any panel is selected there is nothing to validate, so the button is left as it
        // is.
        if (currentPage != null) {
            doneButton.setEnabled(currentPage.isValid());
        }
    }

    private void loadArguments(Bundle bundle) {

        // Bundle.getLong returns 0 when the key is missing, giving a start time at the epoch.
        setStartTime(bundle.getLong("bundle_start_time_millis"));
        String rruleStr = bundle.getString("bundle_rrule");
        boolean regenerate = bundle.getBoolean("bundle_regenerate");

        if (!TextUtils.isEmpty(rruleStr)) {
            // Delay population of the UI until a repeat option has been selected.
            rulePending = true;
            // Fixup rule
            rule.parse(rruleStr);
            if (rule.weekStart.isEmpty()) {
                rule.weekStart = RecurrenceUtils.defaultWeekStart();
            }

            // Selecting the position drives onRepeatSelected, which takes the pending rule.
            selectRepeatOption(rule.frequency, regenerate);
        } else {
            // With no rule to load, the dialog starts on weekly with nothing pending.
            repeatSpinner.setSelection(1);
        }
    }

    private void setStartTime(long startTimeMillis) {
        startTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        startTime.setTimeInMillis(startTimeMillis);
    }

    /**
     * Positions must stay in step with the switch in onRepeatSelected.
     */
    private void selectRepeatOption(String freq, boolean regenerate) {

        if (regenerate) {
            repeatSpinner.setSelection(4);
        } else if ("DAILY".equalsIgnoreCase(freq)) {
            repeatSpinner.setSelection(0);
        } else if ("WEEKLY".equalsIgnoreCase(freq)) {
            repeatSpinner.setSelection(1);
        } else if ("MONTHLY".equalsIgnoreCase(freq)) {
            repeatSpinner.setSelection(2);
        } else {
            repeatSpinner.setSelection(3);
        }
    }

    private void commitRule() {

        if (rule.weekStart.isEmpty()) {
            // A missing week start is derived from the start calendar's first-day-of-week value,
            // looked up in RecurrenceUtils.weekStartDays.
            rule.weekStart = RecurrenceUtils.weekStartDays.get(startTime.getFirstDayOfWeek()).rruleCode;
        }

        if (currentPage != null) {
            currentPage.writeToRule(rule);
        }
    }

    private void onRepeatSelected(int position) {
        switch (position) {
            case 0:
                switchPanel(dailyPanel);
                regenerating = false;
                break;
            case 1:
                switchPanel(weeklyPanel);
                regenerating = false;
                break;
            case 2:
                switchPanel(monthlyPanel);
                regenerating = false;
                break;
            case 3:
                switchPanel(yearlyPanel);
                regenerating = false;
                break;
            case 4:
                switchPanel(regeneratePanel);
                regenerating = true;
                break;
        }

        if (rulePending) {
            // The loaded rule is applied once only, so later panel switches keep the user's edits
            // instead of reapplying it.
            currentPage.populate(rule);
            rulePending = false;
        }

        updateDoneButton();
    }

    private void switchPanel(RecurrencePage panel) {
        // Reselecting the current panel does nothing, so its widgets are not reset.
        if (currentPage != panel) {
            currentPage = panel.setNextPage(currentPage);
        }
    }

    private void onDone() {
        // The rule has to be committed before toString, or the listener would get the unedited
        // rule.
        commitRule();
        listener.onRecurrenceChanged(rule.toString(), regenerating);
        dismiss();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentPage != null) {
            currentPage.saveState(outState);
            // The frequency read here is what onCreateView uses to pick the panel on restore.
            outState.putString("save_state_temp_rrule_freq", currentPage.getFrequency());
        }
        outState.putBoolean("save_state_is_regenerating", regenerating);
        outState.putLong("save_state_start_time", startTime.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }
}
