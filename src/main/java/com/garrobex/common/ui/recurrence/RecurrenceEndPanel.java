/*
 * Base for recurrence pages whose end can be forever, until a date, or after a number of
 * occurrences, matching end spinner positions 0, 1 and 2. populate pushes a rule into the widgets
 * and writeToRule reads them back according to the selected position. The until date is kept in a
 * shared UntilDateSource rather than in the panel, and is shown formatted on a button. Picking a
 * date opens a DatePickerDialog under a fixed fragment tag, and restoreState reattaches it after
 * recreation. The selected position also serves as the page mode that the next page reads in
 * setNextPage.
 */
package com.garrobex.common.ui.recurrence;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.ChangeCallback;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.UntilDateSource;
import com.garrobex.common.ui.util.ThemeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Base implementation for a sub panel with end options.
 * Composites the model for the end occurrences edit box and the until date.
 */
abstract class RecurrenceEndPanel extends RecurrenceBasePage implements DatePickerDialog.OnDateSetListener {
    protected final FragmentManager fragmentManager;
    /**
     * The dialog hands the same source to every panel, so an until date chosen here is still there
     * after switching panels.
     */
    protected final UntilDateSource untilSource;

    private final Context mContext;
    private final ChangeCallback listener;
    private final Spinner endSpinner;
    private final EditText countEdit;
    private final TextView countText;
    private final View endOptions;
    private final TextView untilDateButton;
    /**
     * RRULE week-start code used to set the first day of the week in the date picker; replaced by
     * populate and restoreState.
     */
    private String weekStartDay;

    protected RecurrenceEndPanel(View view, FragmentManager fragmentManager, final ChangeCallback listener,
                                 final UntilDateSource untilSource) {
        super(view, listener);
        mContext = view.getContext();
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.untilSource = untilSource;
        weekStartDay = RecurrenceUtils.defaultWeekStart();

        countEdit = (EditText) view.findViewById(R.id.commonui_recurrence_number_occurrences_edit);
        countText = (TextView) view.findViewById(R.id.commonui_recurrence_number_occurrences_text);

        // Setup end options view elements
        endOptions = view.findViewById(R.id.commonui_recurrence_end_options);
        untilDateButton = (TextView) view.findViewById(R.id.commonui_recurrence_until_date_button);
        untilDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // false keeps the until row, so positions 0, 1 and 2 mean forever, until and count, which
        // writeRule and onEndOptionSelected depend on.
        final EndOptionAdapter endAdapter = new EndOptionAdapter(mContext, false);

        // Setup the end options spinner
        endSpinner = (Spinner) view.findViewById(R.id.commonui_recurrence_end_spinner);

        final int tint = ThemeUtils.getTintColourPrimary(view.getContext());
        // SRC_ATOP paints the theme colour only where the background drawable is opaque, keeping
        // its shape.
        endSpinner.getBackground().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        setupSpinner(endAdapter);

        RecurrenceUtils.bindOccurrenceInput(countEdit, countText, listener, endAdapter);
    }

    @Override
    public RecurrencePage setNextPage(RecurrencePage currentPage) {

        if (currentPage != null) {
            currentPage.setActive(false);
            // Copies the previous page's end mode so the same end choice carries over;
            // RegeneratePanel.getMode maps its own rows onto this 0/1/2 scheme.
            endSpinner.setSelection(currentPage.getMode());
        }

        setActive(true);
        // The caller stores the return value as its current page.
        return this;
    }

    @Override
    public void populate(RecurrenceRule rule) {
        super.populate(rule);
        // The order matters because both setOccurrenceCount and showUntilDate can select a row.
        // With count 5 and no until date the spinner ends on row 2. With a non-zero until date it
        // ends on row 1, whatever the count. With count 0 and no until date the selection is left
        // as it was.
        setOccurrenceCount(rule.count);
        showUntilDate(rule.until);
        weekStartDay = rule.weekStart;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState.containsKey("save_state_until_date")) {
            // showUntilDate selects row 1 as a side effect, so the current mode is saved first and
            // reapplied after, keeping a forever or count choice intact.
            final int mode = endSpinner.getSelectedItemPosition();
            showUntilDate(new Date(savedInstanceState.getLong("save_state_until_date")));
            endSpinner.setSelection(mode);
        }

        if (savedInstanceState.containsKey("save_state_week_start_day")) {
            weekStartDay = savedInstanceState.getString("save_state_week_start_day");
        }

        // A picker left open across recreation would otherwise report its date to the old panel
        // instance.
        reattachDatePicker();
        // Passing null only activates this page, with no mode copied from another page.
        setNextPage(null);
    }

    @Override
    public void saveState(Bundle outState) {

        // Only non-null values are written, which is why restoreState checks containsKey for each
        // key.
        if (untilSource.getUntilDate() != null) {
            outState.putLong("save_state_until_date", untilSource.getUntilDate().getTime());
        }

        if (weekStartDay != null) {
            outState.putString("save_state_week_start_day", weekStartDay);
        }
    }

    @Override
    public void setActive(boolean active) {
        endOptions.setVisibility(active ? View.VISIBLE : View.GONE);
        postText.setVisibility(active ? View.VISIBLE : View.GONE);
        updating = active;

        if (active) {
            // An empty or unparsable interval counts as 1.
            setInterval(String.valueOf(RecurrenceUtils.readCount(intervalEdit)));
        }
    }

    @Override
    public int getDayOffset() {
        // The occurrence count as read from the count box; writeRule stores it as rule.count and
        // RegeneratePanel copies it when taking over.
        return RecurrenceUtils.readCount(countEdit);
    }

    @Override
    public void writeToRule(RecurrenceRule rule) {
        super.writeToRule(rule);
        writeRule(rule);
    }

    @Override
    public boolean isValid() {
        final boolean valid = super.isValid();
        boolean result;
        // An empty visible count box makes the page invalid whatever the base check says; when the
        // box is hidden for forever or until, the base result stands.
        if (countEdit.getVisibility() == View.VISIBLE && countEdit.getText().length() == 0) {
            result = false;
        } else {
            result = valid;
        }
        return result;
    }

    @Override
    public int getMode() {
        // 0 forever, 1 until, 2 count.
        return endSpinner.getSelectedItemPosition();
    }

    private void setupSpinner(final EndOptionAdapter endAdapter) {
        endSpinner.setAdapter(endAdapter);
        endSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                onEndOptionSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setOccurrenceCount(int count) {
        countEdit.setText(Integer.toString(count));
        // The text is always written, even for 0, but only a positive count switches the spinner
        // to the count row.
        if (count > 0) {
            endSpinner.setSelection(2);
        }
    }

    private void showUntilDate(Date untilDate) {
        // A null date or one at time 0 counts as no until date and is ignored, leaving the button,
        // spinner and source untouched.
        if (untilDate != null && untilDate.getTime() != 0) {
            final Calendar c = Calendar.getInstance();
            c.setTime(untilDate);
            // The year is shown only when the until date falls in a different calendar year than
            // today; otherwise the date is formatted with abbreviated month and no year.
            boolean crossYear = c.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR);
            final int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                    | (crossYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
            final String formatedDate = DateUtils.formatDateTime(mContext, c.getTimeInMillis(),
                    flags);
            untilDateButton.setText(formatedDate);
            endSpinner.setSelection(1);
            // Storing into the shared source is what writeRule later reads; the button text is
            // display only.
            untilSource.setUntilDate(untilDate);
        }
    }

    private void writeRule(RecurrenceRule rule) {
        if (endSpinner.getSelectedItemPosition() == 0) {
            rule.until = null;
            rule.count = 0;
        } else if (endSpinner.getSelectedItemPosition() == 2) {
            rule.until = null;
            rule.count = getDayOffset();
        } else {
            rule.until = untilSource.getUntilDate();
            rule.count = 0;
        }
    }

    private void setUntilDateParts(int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment, so the time of day stays the current time and only the
        // date parts are replaced; monthOfYear is Calendar's zero-based month.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showUntilDate(c.getTime());
    }

    private void openDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker always opens one month from today, not at the stored until date.
        calendar.add(Calendar.MONTH, 1);

        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final int firstDayOfWeek = RecurrenceUtils.firstDayOfWeek(weekStartDay);
        dpd.setFirstDayOfWeek(firstDayOfWeek);
        // The tag must match the one reattachDatePicker looks up.
        dpd.show(fragmentManager, "tag_recurrence_date_picker");
    }

    private void reattachDatePicker() {
        DatePickerDialog dpd = (DatePickerDialog) fragmentManager
                .findFragmentByTag("tag_recurrence_date_picker");
        if (dpd != null) {
            dpd.setOnDateSetListener(RecurrenceEndPanel.this);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The chosen date flows through showUntilDate, which formats it, selects the until row and
        // stores it in the shared source.
        setUntilDateParts(year, monthOfYear, dayOfMonth);
    }

    private void showCountOption() {
        countEdit.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);
        untilDateButton.setVisibility(View.GONE);
    }

    private void onEndOptionSelected(int position) {
        switch (position) {
            case 0:
                hideEndOptions();
                break;
            case 1:
                showUntilOption();
                break;
            case 2:
                showCountOption();
                break;
        }
        // Fired for every selection so the dialog can re-check whether Done is allowed.
        listener.onChanged();
    }

    private void showUntilOption() {
        Calendar calendar = Calendar.getInstance();
        // Default date: the stored until date if one exists, else one month from today.
        if (untilSource.getUntilDate() != null) {
            calendar.setTime(untilSource.getUntilDate());
        } else {
            calendar.add(Calendar.MONTH, 1);
        }
        // The default is applied only while the button shows no text, so a date already shown is
        // never replaced.
        if (untilDateButton.getText().length() == 0) {
            setUntilDateParts(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        countEdit.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        untilDateButton.setVisibility(View.VISIBLE);
    }

    private void hideEndOptions() {
        countEdit.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        untilDateButton.setVisibility(View.GONE);
    }
}
