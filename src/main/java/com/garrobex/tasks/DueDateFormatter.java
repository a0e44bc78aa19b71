package com.garrobex.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.log.Logger;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.helpers.DateUtils2;
import com.garrobex.tasks.ui.list.TaskListResources;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for formatting due dates for tasks.
 * <p>
 * Available formats for due date:<br>
 * relative date: Today/Tomorrow
 * close date: January 13
 * far date: January 2012
 * overdue: 1 (day/week/month/year) overdue
 * </p><p>
 * For an alternative human-readable date +/- dycotomy across a spectrum of past and future times,
 * similar to {@code FORMAT_ABBREV_RELATIVE} see {@link DateUtils#getRelativeTimeSpanString(long,
 * long, long)}
 * </p>
 */
public final class DueDateFormatter {

    /**
     * Uri used to query for Task's body's in HTML Format
     */
    public static final Uri htmlBodyUri = TasksContract.CONTENT_URI.buildUpon()
                                                            .appendQueryParameter("bodyPreference",
                                                                                  "html").build();

    /**
     * Gets the relative due date in day string.
     * Allowed values are <code>[Yesterday, Today, Tomorrow]</code>
     *
     * @param dueDate             the absolute due date
     * @param nowDate             the current date
     * @return the string resource id of the relative day, or 0 if none applies
     */
    public static int getRelativeDayResource(GregorianCalendar dueDate, GregorianCalendar nowDate) {

        // Stays 0 when the due date is not within one day of now.
        int relativeId = 0;

        // These hold the day of the year, from 1 to 365 or 366.
        int n_month = nowDate.get(Calendar.DAY_OF_YEAR);
        int d_month = dueDate.get(Calendar.DAY_OF_YEAR);
        int n_year = nowDate.get(Calendar.YEAR);
        int d_year = dueDate.get(Calendar.YEAR);

        int days_in_year_n = 365 + (dueDate.isLeapYear(d_year) ? 1 : 0);
        int days_in_year_d = 365 + (nowDate.isLeapYear(n_year) ? 1 : 0);

        // The second clause covers a year boundary: due on day 1 of 2013 with now on day 366 of
        // 2012, since 2012 is a leap year.
        if ((n_month == d_month - 1 && n_year == d_year) || (d_month == 1 && n_month == days_in_year_d && n_year == d_year - 1)) {
            relativeId = R.string.due_date_yesterday;

        } else if (n_month == d_month && n_year == d_year) {
            relativeId = R.string.due_date_today;
        } else if ((n_month == d_month + 1 && n_year == d_year) || (d_month == days_in_year_n && n_month == 1 && n_year == d_year + 1)) {
            relativeId = R.string.due_date_tomorrow;
        }

        return relativeId;
    }

    /**
     * If for cached data supplied date represents overdue date.
     *
     * @param date  long millis
     * @param cache cached data
     * @return string either overdue text or null
     */
    public static String getOverdueText(long date, TaskListResources cache) {

        Assertions.checkNotNullWithMessage(cache, "cache is null");
        // formatOverdueText reads the context only when the cache is null, so passing null here is
        // enough.
        return formatOverdueText(date, null, cache);
    }

    /**
     * Return the due date text shown in the list: the overdue text for a past day, Yesterday,
     * Today or Tomorrow, the month and day within twelve months, and the month and year beyond.
     *
     * @param date  local midnight of the due day in millis; 0 or less means no due date
     * @param cache cached data
     * @return the due date text, or null when there is no due date
     */
    public static String formatDueDate(long date, TaskListResources cache) {
        String ret = date > 0 ? getOverdueText(date, cache) : null;
        if (date > 0 && ret == null) {
            GregorianCalendar dueDate = new GregorianCalendar();
            dueDate.setTimeInMillis(date);
            GregorianCalendar nowDate = new GregorianCalendar();
            // Today first, then the day, as DueDatePropertyEditView calls it: the resource is
            // that day's word seen from today.
            int relativeId = getRelativeDayResource(nowDate, dueDate);
            if (relativeId != 0) {
                ret = getStringResource(relativeId, null, cache);
            } else {
                int difMonths = (dueDate.get(Calendar.YEAR) - nowDate.get(Calendar.YEAR)) * 12
                        + dueDate.get(Calendar.MONTH) - nowDate.get(Calendar.MONTH);
                String skeleton = Math.abs(difMonths) >= 12 ? "MMMMyyyy" : "MMMMd";
                ret = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), date).toString();
            }
        }
        return ret;
    }

    /**
     * If supplied date represents overdue date.
     *
     * @param date    long millis
     * @param context context
     * @param cache   cache
     * @return string either overdue text or null
     */
    private static String formatOverdueText(long date, Context context, TaskListResources cache) {

        String ret = null;
        long nowInMillis = System.currentTimeMillis();
        // Returns null for a non-positive date or a date not yet passed.
        if (date > 0 && nowInMillis > date) {
            Resources res = null;
            if (cache == null) {
                res = context.getResources();
            }

            // Whole days, truncated: 36 hours elapsed gives 1.
            long difdays = TimeUnit.MILLISECONDS.toDays(nowInMillis - date);
            long difMonths = 0;
            long difMilliSecs;

            Calendar nowDate = null;
            Calendar dueDate = null;

            if (cache != null) {
                // Index 0 holds now and index 1 the due date. These calendars are reused and
                // mutated across calls.
                nowDate = cache.calendars.get(0);
                dueDate = cache.calendars.get(1);
            } else {
                nowDate = Calendar.getInstance();
                dueDate = Calendar.getInstance();
            }

            // Refresh the current date once it is an hour or more behind.
            difMilliSecs = nowInMillis - nowDate.getTimeInMillis();
            long difhours = TimeUnit.MILLISECONDS.toHours(difMilliSecs);
            // A cached calendar less than an hour behind keeps its old time. The day count above
            // still uses the live clock.
            if (difhours > 0) {
                nowDate.setTimeInMillis(nowInMillis);
            }
            dueDate.setTimeInMillis(date);


            // Counts calendar months, then drops one if the due day of month is not yet reached.
            // For example, due 20 Jan and now 5 Mar gives 2 - 1 = 1 month.
            difMonths = nowDate.get(Calendar.YEAR) * 12 + nowDate.get(Calendar.MONTH);
            difMonths -= dueDate.get(Calendar.YEAR) * 12 + dueDate.get(Calendar.MONTH);
            if (dueDate.get(Calendar.DAY_OF_MONTH) > nowDate.get(Calendar.DAY_OF_MONTH) && difMonths > 0) {
                difMonths -= 1;
            }

            // Strictly above 12, so 12 months still reads as months. 25 months gives 2 years by
            // integer division.
            if (difMonths > 12) {
                ret = getQuantityText(R.plurals.task_list_item_overdue_year, (int) difMonths / 12,
                                      res,
                                      cache);

            } else if (difMonths >= 1) {
                ret = getQuantityText(R.plurals.task_list_item_overdue_month, (int) difMonths, res,
                                      cache);

            } else if (difdays >= 7) {
                // 7 to 13 days give 1 week.
                ret = getQuantityText(R.plurals.task_list_item_overdue_week, (int) difdays / 7, res,
                                      cache);

            } else if (difdays > 0) {
                ret = getQuantityText(R.plurals.task_list_item_overdue_day, (int) difdays, res,
                                      cache);
            }
        }
        return ret;
    }

    /**
     * On the cache path, a quantity of 1 or less uses singular and larger quantities fill
     * plural. Any failure is logged and yields null.
     */
    private static String getQuantityText(int id, int quantity, Resources res,
                                          TaskListResources cache) {

        try {
            if (cache != null) {

                if (quantity > 1) { // one is handled by plurals quantity
                    return String.format(cache.overdueTexts.get(id).plural, quantity);
                } else {
                    return cache.overdueTexts.get(id).singular;
                }
            } else {
                return res.getQuantityString(id, quantity, new Object[]{quantity});
            }

        } catch (Exception e) {
            Logger.error("TasksApp", e, "Error formatting string");
        }
        return null;
    }

    /**
     * Return a human-readable string for the supplied date, including the time where relevant.
     * Same as {@link #formatReminderDate(long, android.content.Context, com.garrobex.tasks.ui.list.TaskListResources, boolean)}
     * with <code>forceRelative</code> set.
     *
     * @param date    long millis
     * @param context context
     * @param cache   cache
     * @return string formatted reminder date
     */
    public static String getReminderDateText(long date, Context context, TaskListResources cache) {
        Assertions.checkNotNullWithMessage(context, "context is null");
        return formatReminderDate(date, context, cache, true);
    }

    /**
     * Return a human-readable string for the supplied date.
     * @param date          long millis
     * @param context       context
     * @param cache         cache, may be null
     * @param forceRelative whether to include the time for near dates
     * @return the formatted date, or null if the date is not in the future
     */
    public static String formatReminderDate(long date, Context context, TaskListResources cache, boolean forceRelative) {

        Assertions.checkNotNullWithMessage(context, "context is null");
        String ret = null;
        long nowInMillis = System.currentTimeMillis();
        if (date > 0 && date > nowInMillis) {

            Resources res = null;
            if (cache == null) {
                res = context.getResources();
            }

            int flag = 0;
            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            if (is24HourFormat) {
                flag |= DateUtils.FORMAT_24HOUR;
            }

            Calendar nowDate = null;
            Calendar dueDate = null;

            if (cache != null) {
                nowDate = cache.calendars.get(0);
                dueDate = cache.calendars.get(1);
            } else {
                nowDate = Calendar.getInstance();
                dueDate = Calendar.getInstance();
            }

            long difdays = TimeUnit.MILLISECONDS.toDays(date - nowInMillis);
            // Calendar days from today to the reminder's day, counted across a year's end too.
            long dayDiff = TimeUnit.MILLISECONDS.toDays(DateUtils2.localToUtcDay(date) - DateUtils2.localToUtcDay(nowInMillis));
            long difMonths = 0;
            // Unlike the overdue path, both calendars are always reset to the live time.
            nowDate.setTimeInMillis(nowInMillis);
            dueDate.setTimeInMillis(date);
            difMonths = dueDate.get(Calendar.YEAR) * 12 + dueDate.get(Calendar.MONTH);
            difMonths -= nowDate.get(Calendar.YEAR) * 12 + nowDate.get(Calendar.MONTH);
            String timeFormatId = null;

            // The coarsest bucket wins: 12 or more calendar months shows month and year, 7 or more
            // days shows the date, later days show the weekday.
            if (difMonths >= 12) {
                flag |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
            } else if (difdays >= 7) {
                flag |= DateUtils.FORMAT_SHOW_DATE;
            } else if (dayDiff > 1) {
                flag |= DateUtils.FORMAT_SHOW_WEEKDAY;
                if (forceRelative) {
                    flag |= DateUtils.FORMAT_SHOW_TIME;
                }
            } else if (dayDiff == 1) {
                timeFormatId =
                        getStringResource(R.string.task_list_item_reminderdate_tomorrow_format,
                                          res, cache);
                if (forceRelative) {
                    flag |= DateUtils.FORMAT_SHOW_TIME;
                } else {
                    // Without forceRelative, today and tomorrow return the plain word with no
                    // time.
                    return context.getResources().getString(R.string.due_date_tomorrow);
                }
            } else if (dayDiff == 0) {
                timeFormatId =
                        getStringResource(R.string.task_list_item_reminderdate_today_format, res,
                                          cache);
                if (forceRelative) {
                    flag |= DateUtils.FORMAT_SHOW_TIME;
                } else {
                    return context.getResources().getString(R.string.due_date_today);
                }
            }

            // timeFormatId holds a format string with one slot for the formatted time. A bad
            // format is logged and leaves null.
            if (timeFormatId != null) {
                try {
                    ret = String.format(timeFormatId, DateUtils.formatDateTime(context, dueDate.getTimeInMillis(), flag));

                } catch (IllegalFormatException e) {
                    Logger.error("TasksApp", e, "Error formatting string");
                }
            } else {
                ret = DateUtils.formatDateTime(context, dueDate.getTimeInMillis(), flag);
            }
        }

        return ret;
    }

    private static String getStringResource(int id, Resources res, TaskListResources cache) {
        // With a cache, strings come from cache.dateFormats keyed by resource id; otherwise they
        // come from resources.
        return cache != null ? cache.dateFormats.get(id) : res.getString(id);
    }
}
