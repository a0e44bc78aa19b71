/*
 * Page for regenerate recurrences, where the interval spinner picks the unit (days, weeks, months,
 * years) and its labels are made plural to match the interval number. The end spinner has no until
 * row, so its rows 0 and 1 (forever, count) are mapped onto the shared 0/2 mode numbering in
 * getMode. When it takes over from another page it copies that page's frequency, interval, end
 * mode and occurrence count. It saves no state of its own; restoreState only reactivates it.
 */
package com.garrobex.common.ui.recurrence;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrobex.common.ui.R;
import com.garrobex.common.ui.recurrence.RecurrenceUtils.ChangeCallback;
import com.garrobex.common.ui.util.ThemeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for the regenerate interval setup panel.
 */
class RegeneratePanel extends RecurrenceBasePage {

    private final Spinner endSpinner;
    private final View endOptions;
    private final Spinner intervalSpinner;
    private final EditText countEdit;
    private final TextView countText;
    /**
     * Kept as a field so setInterval can rebuild its labels for a new count.
     */
    private final IntervalAdapter intervalAdapter;

    public RegeneratePanel(View v, ChangeCallback listener) {
        super(v, listener);

        endOptions = v.findViewById(R.id.commonui_recurrence_regenerate_end_options);
        final int tint = ThemeUtils.getTintColourPrimary(v.getContext());
        endSpinner = (Spinner) v.findViewById(R.id.commonui_recurrence_regenerate_end_spinner);
        endSpinner.getBackground().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);

        intervalSpinner = (Spinner) v.findViewById(R.id.commonui_recurrence_regenerate_interval_spinner);
        intervalSpinner.getBackground().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);

        countEdit = (EditText) v.findViewById(R.id.commonui_recurrence_regenerate_occurrences_edit);
        countText = (TextView) v.findViewById(R.id.commonui_recurrence_regenerate_occurrences_text);

        intervalAdapter = new IntervalAdapter(v.getContext());
        // Setup extra options spinners
        intervalSpinner.setAdapter(intervalAdapter);
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Changing the unit refreshes the trailing plural text; the interval text from
                // getInterval is parsed with Integer.valueOf.
                setPluralText(Integer.valueOf(getInterval()), getIntervalPluralRes());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // true drops the until row, leaving forever at 0 and count at 1.
        final EndOptionAdapter endAdapter = new EndOptionAdapter(v.getContext(), true);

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

        RecurrenceUtils.bindOccurrenceInput(countEdit, countText, listener, endAdapter);
    }

    @Override
    public RecurrencePage setNextPage(RecurrencePage currentPage) {
        if (currentPage != null) {
            currentPage.setActive(false);
            // The previous page's frequency becomes the unit here.
            selectInterval(currentPage.getFrequency());

            if (intervalEdit.getText().length() > 0) {
                // Empty text is skipped because setInterval's Integer.valueOf would throw on it;
                // non-empty text rebuilds the plural labels.
                setInterval(intervalEdit.getText().toString());
            }
            // The previous page's 0/1/2 mode goes through endSpinnerIndex before use, since this
            // spinner has only two rows.
            endSpinner.setSelection(RecurrenceUtils.endSpinnerIndex(currentPage.getMode()));
            // The locale NumberFormat may add grouping, so in many locales 1200 is shown as
            // "1,200".
            countEdit.setText(NumberFormat.getInstance().format(currentPage.getDayOffset()));

        }
        setActive(true);
        return this;
    }

    @Override
    public void setInterval(String interval) {
        // Throws NumberFormatException for text that is not a plain integer. A count of 1 gives
        // singular unit labels and 3 gives plural ones, both for the spinner rows and for the
        // trailing text.
        final int count = Integer.valueOf(interval);
        intervalAdapter.setPluralCount(count);
        intervalAdapter.notifyDataSetChanged();
        setPluralText(Integer.valueOf(count), getIntervalPluralRes());
    }

    private int getIntervalPluralRes() {
        final String intervalFreq = getFrequency();
        // Years is the default, so YEARLY and a null frequency both give the years plural.
        int res = R.plurals.commonui_recurrence_plural_years;
        if ("DAILY".equals(intervalFreq)) {
            res = R.plurals.commonui_recurrence_plural_days;
        } else if ("WEEKLY".equals(intervalFreq)) {
            res = R.plurals.commonui_recurrence_plural_weeks;
        } else if ("MONTHLY".equals(intervalFreq)) {
            res = R.plurals.commonui_recurrence_plural_months;
        }
        return res;
    }

    @Override
    public void writeToRule(RecurrenceRule rule) {
        super.writeToRule(rule);
        writeRule(rule);
    }

    @Override
    public void setActive(boolean active) {
        endOptions.setVisibility(active ? View.VISIBLE : View.GONE);
        endSpinner.setVisibility(active ? View.VISIBLE : View.GONE);
        intervalSpinner.setVisibility(active ? View.VISIBLE : View.GONE);
        updating = active;
    }

    @Override
    public boolean isValid() {
        final boolean valid = super.isValid();
        boolean result;
        // Same rule as the other end panels: an empty visible count box is invalid, and a hidden
        // box defers to the base check.
        if (countEdit.getVisibility() == View.VISIBLE && countEdit.getText().length() == 0) {
            result = false;
        } else {
            result = valid;
        }
        return result;
    }

    @Override
    public void populate(RecurrenceRule rule) {
        super.populate(rule);
        countEdit.setText(Integer.toString(rule.count));
        // Only a positive count selects the count row, which is row 1 here because the until row
        // is absent.
        if (rule.count > 0) {
            endSpinner.setSelection(1);
        }
        selectInterval(rule.frequency);
        // The interval box is read after super.populate, so the plural labels follow the rule's
        // values.
        setInterval(intervalEdit.getText().toString());
    }

    @Override
    public int getMode() {
        // Row 1 (count) reports 2 and anything else reports 0 (forever), so other pages read this
        // mode in their own numbering.
        return mapEndIndex(endSpinner.getSelectedItemPosition());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // No state is saved, so restoring only makes this page active again.
        setNextPage(null);
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public String getFrequency() {
        String freq = null;
        // Rows follow the order of IntervalAdapter.buildIntervals; a position outside 0 to 3 gives
        // null.
        if (intervalSpinner.getSelectedItemPosition() == 0) {
            freq = "DAILY";
        } else if (intervalSpinner.getSelectedItemPosition() == 1) {
            freq = "WEEKLY";
        } else if (intervalSpinner.getSelectedItemPosition() == 2) {
            freq = "MONTHLY";
        } else if (intervalSpinner.getSelectedItemPosition() == 3) {
            freq = "YEARLY";
        }
        return freq;
    }

    @Override
    public int getDayOffset() {
        return RecurrenceUtils.readCount(countEdit);
    }

    private void selectInterval(String freq) {

        // A null or unknown frequency selects years.
        if ("DAILY".equalsIgnoreCase(freq)) {
            intervalSpinner.setSelection(0);
        } else if ("WEEKLY".equalsIgnoreCase(freq)) {
            intervalSpinner.setSelection(1);
        } else if ("MONTHLY".equalsIgnoreCase(freq)) {
            intervalSpinner.setSelection(2);
        } else {
            intervalSpinner.setSelection(3);
        }
    }

    private void writeRule(RecurrenceRule rule) {
        // Both rows clear until; forever also zeroes the count, while count takes the value from
        // the count box.
        if (endSpinner.getSelectedItemPosition() == 0) {
            rule.until = null;
            rule.count = 0;
        } else if (endSpinner.getSelectedItemPosition() == 1) {
            rule.count = getDayOffset();
            rule.until = null;
        }
    }

    private int mapEndIndex(int spinnerIdx) {
        switch (spinnerIdx) {
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    private void onEndOptionSelected(int which) {
        switch (which) {
            case 0:
                hideCountOption();
                break;
            case 1:
                showCountOption();
                break;
        }
    }

    private void showCountOption() {
        countText.setVisibility(View.VISIBLE);
        countEdit.setVisibility(View.VISIBLE);
    }

    private void hideCountOption() {
        countText.setVisibility(View.GONE);
        countEdit.setVisibility(View.GONE);
    }

    /**
     * Holds four rows in the order days, weeks, months, years, matching getFrequency's positions.
     * Each row is a pair built from a plural resource, and the pair's second part is the shown
     * text.
     */
    private class IntervalAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater inflater;
        private List<Pair<String, String>> intervals;

        public IntervalAdapter(Context ctx) {
            // mContext has to be set before setPluralCount, because buildIntervals reads resources
            // through it.
            mContext = ctx;
            setPluralCount(1);
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return intervals.size();
        }

        public Pair<String, String> getIntervalPair(int position) {
            return intervals.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getIntervalPair(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the pair, so they change whenever setPluralCount rebuilds the list.
            return getIntervalPair(position).hashCode();
        }

        /**
         * getDropDownView is not overridden, so BaseAdapter uses this view for the open list as
         * well.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,
                        false);
            }

            final TextView holder = (TextView) convertView.findViewById(android.R.id.text1);
            holder.setText(getIntervalPair(position).second);
            return convertView;
        }

        public void setPluralCount(int count) {
            // Replaces the whole list; the caller must call notifyDataSetChanged, as setInterval
            // does, for the spinner to redraw.
            intervals = buildIntervals(count);
        }

        private List<Pair<String, String>> buildIntervals(final int plural) {
            final List<Pair<String, String>> intervals = new ArrayList<Pair<String, String>>();

            intervals.add(RecurrenceUtils.toPair(mContext.getResources().getQuantityString(
                    R.plurals.commonui_recurrence_plural_days, plural)));

            intervals.add(RecurrenceUtils.toPair(mContext.getResources().getQuantityString(
                    R.plurals.commonui_recurrence_plural_weeks, plural)));

            intervals.add(RecurrenceUtils.toPair(mContext.getResources().getQuantityString(
                    R.plurals.commonui_recurrence_plural_months, plural)));

            intervals.add(RecurrenceUtils.toPair(mContext.getResources().getQuantityString(
                    R.plurals.commonui_recurrence_plural_years, plural)));

            return intervals;
        }
    }
}
