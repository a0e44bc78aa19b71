package com.garrobex.tasks.ui.property;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrobex.tasks.DueDateFormatter;
import com.garrobex.tasks.R;

import java.util.GregorianCalendar;

/**
 * Date/time view customized to show relative day for the value.
 *
 * Overrides {@link #setDateTimeUtc(long)} in order to resolve a relative day when the timestamp
 * is set.
 */
public class DueDatePropertyEditView extends DateTimePropertyEditView {

    private TextView defaultTextView;
    public DueDatePropertyEditView(Context context, AttributeSet attrs) {
        // False: choosing a date here does not open the time picker afterwards.
        super(context, attrs, false);

        defaultTextView = (TextView) this.findViewById(R.id.property_edit_default_text);
    }

    @Override
    public void setDateTimeUtc(long timestamp) {
        super.setDateTimeUtc(timestamp);

        // A string resource ID (0 when none applies), not a count of days.
        int day = daysUntil(timestamp);

        if (defaultTextView != null && day != 0) {
            // setText(int) treats the value as a resource ID and shows the relative-day label.
            defaultTextView.setText(day);

            // show the relative day text and force mode 0
            setMode(0);
        } else {

            // Clear the default text view and force the mode back to either empty or not empty
            if (defaultTextView != null) {
                defaultTextView.setText(null);
            }
            setMode(timestamp != 0 ? 1 : 0);
        }
    }

    /**
     * Resolves the relative day for the given timestamp, compared to today.
     * @param timestampUtc Timestamp representing the day to compare to today.
     * @return The relative day resource ID, if the specified day matches one of the relative days;
     * otherwise, 0.
     */
    private int daysUntil(long timestampUtc) {
        int day = 0;
        // Unset or non-positive timestamps never get a relative label.
        if (timestampUtc > 0) {

            // Resolve the duration between today and the day in question.
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar endDay = new GregorianCalendar();
            endDay.setTimeInMillis(timestampUtc);

            day = DueDateFormatter.getRelativeDayResource(today, endDay);
        }

        return day;
    }

}
