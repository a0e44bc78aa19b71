package com.garrobex.common.ui.recurrence;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * RecurrenceUtils misc support methods for the recurrence panels.
 */
public final class RecurrenceUtils {

    /**
     * Keyed by the Calendar day constants SUNDAY to SATURDAY, so every value of DAY_OF_WEEK or
     * getFirstDayOfWeek() has an entry. Filled once, when the class loads.
     */
    public static final Map<Integer, WeekStartDay> weekStartDays = new HashMap<Integer, WeekStartDay>();

    static {
        // Day names come from the default locale at class load. A later locale change is not
        // reflected here.
        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        RecurrenceUtils.weekStartDays.put(Calendar.SUNDAY, new WeekStartDay(Calendar.SUNDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_sun,
                R.id.commonui_recurrence_week_day_1, "SU"));
        RecurrenceUtils.weekStartDays.put(Calendar.MONDAY, new WeekStartDay(Calendar.MONDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_mon,
                R.id.commonui_recurrence_week_day_2, "MO"));
        RecurrenceUtils.weekStartDays.put(Calendar.TUESDAY, new WeekStartDay(Calendar.TUESDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_tues,
                R.id.commonui_recurrence_week_day_3, "TU"));
        RecurrenceUtils.weekStartDays.put(Calendar.WEDNESDAY, new WeekStartDay(Calendar.WEDNESDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_wed,
                R.id.commonui_recurrence_week_day_4, "WE"));
        RecurrenceUtils.weekStartDays.put(Calendar.THURSDAY, new WeekStartDay(Calendar.THURSDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_thurs,
                R.id.commonui_recurrence_week_day_5, "TH"));
        RecurrenceUtils.weekStartDays.put(Calendar.FRIDAY, new WeekStartDay(Calendar.FRIDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_fri,
                R.id.commonui_recurrence_week_day_6, "FR"));
        RecurrenceUtils.weekStartDays.put(Calendar.SATURDAY, new WeekStartDay(Calendar.SATURDAY,
                symbols, R.array.commonui_recurrence_repeat_by_nth_sat,
                R.id.commonui_recurrence_week_day_7, "SA"));
    }

    public static void bindOccurrenceInput(final EditText occurrenceInput, final TextView
            occurrenceLabel, final ChangeCallback callback, final EndOptionAdapter adapter) {
        // Every edit goes through InputFilterMinMax; its filter decides what is accepted.
        occurrenceInput.setFilters(new InputFilter[]{new InputFilterMinMax(1, 999)});

        occurrenceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
                //do nothing.
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int
                    count) {
                // Order matters. Zero is replaced before the label reads the text, so the callback
                // sees the final value. Replacing the text re-enters this listener once, which
                // then finds 1 and stops.
                RecurrenceUtils.ensureNonZero(occurrenceInput);
                RecurrenceUtils.updateOccurrenceLabel(occurrenceInput, occurrenceLabel, adapter);
                callback.onChanged();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                //do nothing.
            }
        });
        RecurrenceUtils.updateOccurrenceLabel(occurrenceInput, occurrenceLabel, adapter);

    }

    /**
     * Picks the plural form for the current count and splits it around the number. Text before
     * goes to the adapter, text after goes to the label. Empty input leaves both unchanged, and so
     * does a plural string without "%d".
     */
    public static void updateOccurrenceLabel(final EditText occurrenceInput, final TextView occurrenceLabel, final
            EndOptionAdapter adapter) {
        // We don't want to set the occurrence label if
        // the occurrence input field is empty
        if (!occurrenceInput.getText().toString().isEmpty()) {
            final int count = RecurrenceUtils.readCount(occurrenceInput);
            final String pluralResource = occurrenceInput.getResources().getQuantityString(
                    R.plurals.commonui_recurrence_plural_occurrences, count);
            final Pair<String, String> labels = RecurrenceUtils.toPair(pluralResource);

            // Update the adapter and TextView with the label for the current plural style.
            if (labels != null) {
                adapter.setLastLabel(labels.first);
                occurrenceLabel.setText(labels.second);

                // Locale.US keeps the spoken number in ASCII digits whatever the device locale.
                occurrenceLabel.setContentDescription(String.format(Locale.US, pluralResource, Integer.valueOf(count)));
            }
        }
    }

    /**
     * Returns 1 for empty or unparsable text. The locale-aware parse keeps the leading number and
     * truncates: "2.7" gives 2 where '.' is the decimal separator, and "12x" gives 12. Zero is
     * returned as is.
     */
    public static int readCount(final EditText occurrenceEditText) {
        int count = 1;
        if (occurrenceEditText.getText().toString().isEmpty()) {
            return count;
        }
        try {
            // Radix point string, could return a decimal number, need to parse the string
            // to get the integer number.
            count = NumberFormat.getInstance().parse(occurrenceEditText.getText().toString()).intValue();
        } catch (final ParseException e) {
            // Bad numeric value entered, take the default count.
            return count;
        }
        return count;
    }

    /**
     * Helper method to flag whether the calendar's day-of-the-week is Monday.
     *
     * @param checkDay the day to be checked
     * @return 1 if the checkDay is MONDAY, 0 otherwise
     */
    public static int mondayStartFlag(final int checkDay) {

        // Any value other than Calendar.MONDAY gives 0, including values outside 1..7.
        switch (checkDay) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
            case Calendar.SUNDAY:
            default:
                return 0;
        }
    }

    /**
     * Matches RRULE day codes case-insensitively. Null or an unknown code returns 0, which is not
     * a Calendar day constant.
     */
    public static int firstDayOfWeek(final String rruleDay) {
        int index = 0;
        if ("SU".equalsIgnoreCase(rruleDay)) {
            index = Calendar.SUNDAY;
        } else if ("MO".equalsIgnoreCase(rruleDay)) {
            index = Calendar.MONDAY;
        } else if ("TU".equalsIgnoreCase(rruleDay)) {
            index = Calendar.TUESDAY;
        } else if ("WE".equalsIgnoreCase(rruleDay)) {
            index = Calendar.WEDNESDAY;
        } else if ("TH".equalsIgnoreCase(rruleDay)) {
            index = Calendar.THURSDAY;
        } else if ("FR".equalsIgnoreCase(rruleDay)) {
            index = Calendar.FRIDAY;
        } else if ("SA".equalsIgnoreCase(rruleDay)) {
            index = Calendar.SATURDAY;
        }

        return index;
    }

    /**
     * Gets the default week start day from the locale setting.
     *
     * @return the RRULE code for the default week start day.
     */
    public static String defaultWeekStart() {
        // Uses the default locale at call time, while the names in weekStartDays were fixed at
        // class load.
        final int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        final WeekStartDay weekStartDay = RecurrenceUtils.weekStartDays.get(firstDay);
        return weekStartDay.rruleCode;
    }

    /**
     * Empty or non-numeric text throws ParseException and is left alone, so the field may stay
     * empty. Setting the text fires the text watchers again.
     */
    public static void ensureNonZero(final EditText editText) {
        try {
            if (NumberFormat.getInstance().parse(editText.getText().toString()).intValue() == 0) {
                editText.setText(NumberFormat.getInstance().format(1));
            }
        } catch (final ParseException e) {
            // Bad numeric value entered don't update
        }
    }

    /**
     * Only the first literal "%d" is recognised, so "%1$d" yields null. Example: "after %d times"
     * gives ("after", "times"), and "%d times" gives ("", "times").
     */
    public static Pair<String, String> toPair(final String pluralResource) {
        final int placeholderPos = pluralResource.indexOf("%d");
        if (placeholderPos != -1) {
            final String first = pluralResource.substring(0, placeholderPos).trim();
            final String second = pluralResource.substring(placeholderPos + "%d".length(),
                    pluralResource.length()).trim();
            return new Pair<String, String>(first, second);
        }
        // No decimal placeholder found.
        return null;
    }

    /**
     * Maps an end mode in three-row numbering (0 Forever, 1 Until, 2 Count) to the two-row spinner
     * of the regenerate panel (0 Forever, 1 Count), which has no Until row.
     */
    public static int endSpinnerIndex(final int mode) {
        return mode == 2 ? 1 : 0;
    }

    /**
     * Notified after any edit to the occurrence count, and in WeeklyPanel after any day toggle.
     */
    interface ChangeCallback {

        void onChanged();
    }

    /**
     * Panels read getCalendar() for the default weekday, month and day.
     */
    interface UntilDateSource {

        Date getUntilDate();

        void setUntilDate(Date date);

        Calendar getCalendar();
    }

    /**
     * Accepts an edit only if the resulting value lies in [min, max]. A value of zero is turned
     * into 1 rather than rejected.
     */
    static class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        public InputFilterMinMax(final int min, final int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned
                dest, final int dstart, final int dend) {
            String concat;
            // An edit is checked only while the resulting text has at most as many characters as
            // max has digits; longer edits are rejected. An insertion (dstart equal to dend) is
            // checked on the old text plus the new characters. A replacement or deletion is
            // checked on the new characters alone.
            if (dest.length() - (dend - dstart) + source.length() <= String.valueOf(this.max).length()) {
                if (dstart == dend) {
                    // The candidate appends the source to the end of dest, whatever the cursor
                    // position.
                    concat = dest.toString().concat(source.toString());
                } else {
                    concat = source.toString();
                }

                try {
                    // Radix point string, could return a decimal number, need to parse the string
                    // to get the integer number.
                    if (NumberFormat.getInstance().parse(concat).intValue() == 0) {
                        // Replaces the typed characters with "1", so typing "0" into an empty
                        // field shows "1".
                        return NumberFormat.getInstance().format(1);
                    }
                } catch (final ParseException e1) {
                    // Bad numeric value entered, don't update
                    // Worst case scenario, zero stays zero until user types something valid!
                }

                try {
                    // Radix point string, could return a decimal number, need to parse the string
                    // to get the integer number.
                    final Integer input = NumberFormat.getInstance().parse(concat).intValue();
                    if (this.isInRange(this.min, this.max, input.intValue())) {
                        // Null keeps the edit as typed.
                        return null;
                    }
                } catch (final ParseException nfe) {
                    Logger.e("InputFilterMinMax", nfe.getMessage());
                }
            }
            // An empty result drops inserted characters. For a deletion the source is already
            // empty, so the deletion still goes through.
            return "";
        }

        private boolean isInRange(final int a, final int b, final int c) {
            // Both bounds are inclusive.
            return c >= a && c <= b;
        }
    }
}
