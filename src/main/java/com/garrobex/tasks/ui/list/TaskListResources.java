/*
 * Loads display resources once, at construction, into public sparse arrays keyed by their own
 * resource ids, so callers look up a value by the id they already know, for example
 * colors.get(R.color.tasks_primary_text). Colors, overdue phrases and date strings are read from
 * Resources in that order. Then two Calendar instances are stored under keys 0 and 1.
 */
package com.garrobex.tasks.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garrobex.tasks.R;

import java.util.Calendar;

/**
 * A class to hold resources that are commonly used by the list adapter.
 */
public class TaskListResources {

    /**
     * Each entry pairs the singular text, formatted with a quantity and argument of 1, with the
     * plural text fetched for quantity 2 without format arguments, so any placeholder in it is
     * left unfilled for the caller.
     */
    public final SparseArray<QuantityText> overdueTexts = new SparseArray<>();
    public final SparseArray<String> dateFormats = new SparseArray<>();
    public final SparseArray<Calendar> calendars = new SparseArray<>();
    /**
     * Maps each color resource id to its resolved color value; a lookup of an id that was not
     * loaded returns 0.
     */
    public final SparseIntArray colors = new SparseIntArray();

    TaskListResources(final Context context) {
        final Resources res = context.getResources();
        loadColors(res);
        loadOverdueTexts(res);
        loadDateFormats(res);

        initCalendars();
    }

    private void loadColors(final Resources res) {
        final int whiteText = res.getColor(R.color.tasks_primary_text_light);
        colors.append(R.color.tasks_primary_text_light, whiteText);
        final int darkText = res.getColor(R.color.tasks_primary_text);
        colors.append(R.color.tasks_primary_text, darkText);
        final int transparent = res.getColor(android.R.color.transparent);
        colors.append(android.R.color.transparent, transparent);
    }

    private void loadOverdueTexts(final Resources res) {
        overdueTexts.append(R.plurals.task_list_item_overdue_year,
                new QuantityText(res.getQuantityString(R.plurals.task_list_item_overdue_year, 1, 1), res.getQuantityString(R.plurals.task_list_item_overdue_year, 2)));
        overdueTexts.append(R.plurals.task_list_item_overdue_month,
                new QuantityText(res.getQuantityString(R.plurals.task_list_item_overdue_month, 1, 1), res.getQuantityString(R.plurals.task_list_item_overdue_month, 2)));
        overdueTexts.append(R.plurals.task_list_item_overdue_week,
                new QuantityText(res.getQuantityString(R.plurals.task_list_item_overdue_week, 1, 1), res.getQuantityString(R.plurals.task_list_item_overdue_week, 2)));
        overdueTexts.append(R.plurals.task_list_item_overdue_day,
                new QuantityText(res.getQuantityString(R.plurals.task_list_item_overdue_day, 1, 1), res.getQuantityString(R.plurals.task_list_item_overdue_day, 2)));
    }

    private void loadDateFormats(final Resources res) {
        dateFormats.append(R.string.task_list_item_reminderdate_today_format,
                res.getString(R.string.task_list_item_reminderdate_today_format));
        dateFormats.append(R.string.task_list_item_reminderdate_tomorrow_format,
                res.getString(R.string.task_list_item_reminderdate_tomorrow_format));
        // The relative due day words, for DueDateFormatter.formatDueDate.
        dateFormats.append(R.string.due_date_yesterday, res.getString(R.string.due_date_yesterday));
        dateFormats.append(R.string.due_date_today, res.getString(R.string.due_date_today));
        dateFormats.append(R.string.due_date_tomorrow, res.getString(R.string.due_date_tomorrow));
    }

    private void initCalendars() {
        // Calendar.getInstance returns a new object on each call, so keys 0 and 1 hold two
        // separate calendars, both set to the construction time in the default time zone and
        // locale.
        calendars.append(0, Calendar.getInstance());
        calendars.append(1, Calendar.getInstance());
    }

    /**
     * Plain holder for the two forms of one plural resource; both fields are fixed at
     * construction.
     */
    public static class QuantityText {
        public final String singular;
        public final String plural;

        QuantityText(final String singular, final String plural) {
            this.singular = singular;
            this.plural = plural;
        }
    }
}
