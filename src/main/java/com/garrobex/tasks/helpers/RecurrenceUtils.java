package com.garrobex.tasks.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileValue;
import com.garrobex.recurrence.RecurrenceRule;
import com.garrobex.recurrence.util.TimeHelper;
import com.garrobex.tasks.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All utility methods for {@link com.garrobex.recurrence.RecurrenceRule}.
 */
public final class RecurrenceUtils {

    private static final String TAG = RecurrenceUtils.class.getSimpleName();

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private RecurrenceUtils() {
    }

    /**
     * Convert a {@link RecurrenceInfo} into a human-readable form.
     * @param context the {@link android.content.Context}.
     * @param taskRecurrence the {@link RecurrenceInfo} to describe.
     * @return a string description of the {@link RecurrenceInfo}.
     */
    public static String describeTaskRecurrence(final Context context, final RecurrenceInfo taskRecurrence) {
        Preconditions.requireNonNullWithMessage(context, "context cannot be null");
        Preconditions.requireNonNullWithMessage(taskRecurrence, "taskRecurrence cannot be null");

        String ret;
        // Regenerating recurrences take a separate path with their own strings and ignore the
        // specific days.
        if (taskRecurrence.isRegenerate()) {
            ret = describeRegeneratingRecurrence(context, taskRecurrence);
        } else {
            final RecurrenceRule rrule = taskRecurrence.getRule();
            /* The frequency of this occurrence: 0 daily, 1 weekly, 2 monthly, 3 nth day monthly,
               5 yearly, 6 nth day yearly. */
            switch (rrule.getType()) {
                case 0:
                    ret = describeDaily(context, rrule);
                    break;
                case 1:
                    ret = describeWeekly(context, rrule);
                    break;
                case 2:
                    ret = describeMonthly(context, rrule);
                    break;
                case 3:
                    ret = describeMonthlyNthDay(context, rrule);
                    break;
                case 5:
                    ret = describeYearly(context, rrule);
                    break;
                case 6:
                    ret = describeYearlyNthDay(context, rrule);
                    break;
                // Type 4 and every other unlisted value read as "never".
                default:
                    ret = context.getString(R.string.task_details_recurrence_never);
                    break;
            }
        }

        return ret;
    }

    private static String describeDaily(final Context context, final RecurrenceRule rule) {
        final Resources res = context.getResources();
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        // FORMAT_UTC shows the end time's UTC calendar date without shifting it into the local
        // zone. The string is built even when no end time is set and it goes unused.
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final String ret;

        // An occurrence count takes priority over an end time, which takes priority over an
        // open-ended rule. An end time of zero or less counts as none. The occurrence branches
        // pick the plural form by occurrences, and the others pick it by interval.
        if (occurrences > 0) {
            // An interval of 1 uses a separate resource that has no interval placeholder, so one
            // fewer format argument is passed.
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_daily_occurrence_plural_interval,
                        occurrences, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_daily_occurrence_singular_interval,
                        occurrences, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_daily_enddate, interval,
                    interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_daily, interval,
                    interval);
        }

        return ret;
    }

    private static String describeWeekly(final Context context, final RecurrenceRule rule) {
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final int weekDays = rule.getDaysOfWeek();
        // The first day of the week comes from the default locale, so the listed days start on
        // that locale's week start.
        final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        final Resources res = context.getResources();
        final String weekDayString = describeWeekdays(context, weekDays, firstDayOfWeek);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                // Format arguments must follow the placeholder order of the plural resource. The
                // weekly strings take the interval before the day list.
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_weekly_occurrence_plural_interval,
                        occurrences, interval, weekDayString, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_weekly_occurrence_singular_interval,
                        occurrences, weekDayString, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_weekly_enddate, interval,
                    interval, weekDayString, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_weekly, interval,
                    interval,
                    weekDayString);
        }

        return ret;
    }

    private static String describeMonthly(final Context context, final RecurrenceRule rule) {
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final int dayOfMonth = rule.getDayOfMonth();
        final Resources res = context.getResources();
        final String monthDayString = describeMonthDay(context, dayOfMonth);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                // In the monthly strings the day text comes before the interval, unlike the weekly
                // ones. Keep this order in step with the resources.
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_monthly_occurrence_plural_interval,
                        occurrences, monthDayString, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_monthly_occurrence_singular_interval,
                        occurrences, monthDayString, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_monthly_enddate, interval,
                    monthDayString, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_monthly, interval,
                    monthDayString, interval);
        }

        return ret;
    }

    private static String describeMonthlyNthDay(final Context context, final RecurrenceRule rule) {
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final int weekDay = rule.getDaysOfWeek();
        final int nthDay = rule.getNthWeek();
        final Resources res = context.getResources();
        // Here the days-of-week value is a single weekday bit or one of the group masks, combined
        // with the week number.
        final String nthDayString = describeNthWeekday(context, nthDay, weekDay);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_monthly_nth_day_occurrence_plural_interval,
                        occurrences, nthDayString, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_monthly_nth_day_occurrence_singular_interval,
                        occurrences, nthDayString, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_monthly_nth_day_enddate,
                    interval, nthDayString, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_monthly_nth_day,
                    interval,
                    nthDayString, interval);
        }

        return ret;
    }

    /**
     * getBestDateTimePattern orders month and day for the default locale, so the result can put
     * the day first.
     */
    private static String formatMonthDay(final Calendar daySpan) {
        return DateFormat.format(
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM d"), daySpan)
                .toString();
    }

    private static String describeYearly(final Context context, final RecurrenceRule rule) {
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final int monthDay = rule.getDayOfMonth();
        /* 1-12 */
        int month = rule.getMonth();
        final Resources res = context.getResources();
        final String monthDayString;

        // For values outside 1-31, passing nth 0 makes describeNthWeekday fall through to
        // describeMonthDay, so the value is worded as a special month day.
        if (monthDay <= 0 || monthDay > 31) {
            /* Values outside 1-31 are special month days (last day, weekday, weekend day). */
            monthDayString = describeMonthOfYearNthDay(context, month - 1, 0, monthDay);
        } else {
            // --month converts the rule month from 1-12 to Calendar's 0-11 and also changes the
            // local variable. Year 2000 is a leap year, so February 29 builds a valid date. Only
            // month and day are formatted, so the year never appears.
            final Calendar daySpan = new GregorianCalendar(2000, --month, monthDay);
            monthDayString = formatMonthDay(daySpan);
        }
        
        final String ret;
        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_yearly_occurrence_plural_interval,
                        occurrences, interval, monthDayString, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_yearly_occurrence_singular_interval,
                        occurrences, monthDayString, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_yearly_enddate, interval,
                    interval, monthDayString, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_yearly, interval,
                    interval, monthDayString);
        }
        
        return ret;
    }

    private static String describeYearlyNthDay(final Context context, final RecurrenceRule rule) {
        final int occurrences = rule.getOccurrenceCount();
        final int interval = rule.getInterval();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final int weekDay = rule.getDaysOfWeek();
        final int nthDay = rule.getNthWeek();
        final int month = rule.getMonth();
        final Resources res = context.getResources();
        /* Rule months are 1-12, Calendar months are 0-11 */
        final String monthDayString = describeMonthOfYearNthDay(context, month - 1, nthDay, weekDay);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_yearly_nth_day_occurrence_plural_interval,
                        occurrences, interval, monthDayString, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_yearly_nth_day_occurrence_singular_interval,
                        occurrences, monthDayString, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_yearly_nth_day_enddate,
                    interval, interval, monthDayString, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_yearly_nth_day, interval,
                    interval, monthDayString);
        }

        return ret;
    }

    /*
     * Regenerating recurrences are described by their frequency only, without specific days.
     */
    private static String describeRegeneratingRecurrence(final Context context,
            final RecurrenceInfo taskRecurrence) {

        Preconditions.requireNonNullWithMessage(context, "context cannot be null");
        Preconditions.requireNonNullWithMessage(taskRecurrence, "taskRecurrence cannot be null");

        String ret;
        final RecurrenceRule rrule = taskRecurrence.getRule();

        /* The frequency of this occurrence. */
        switch (rrule.getType()) {
            case 0:
                ret = describeRegenDaily(context, rrule);
                break;
            case 1:
                ret = describeRegenWeekly(context, rrule);
                break;
            case 2:
            // Monthly and nth-day monthly share one description, as do yearly and nth-day yearly.
            case 3:
                ret = describeRegenMonthly(context, rrule);
                break;
            case 5:
            case 6:
                ret = describeRegenYearly(context, rrule);
                break;
            default:
                ret = context.getString(R.string.task_details_recurrence_never);
                break;
        }

        return ret;
    }

    private static String describeRegenDaily(final Context context, final RecurrenceRule rule) {
        final int interval = rule.getInterval();
        final int occurrences = rule.getOccurrenceCount();
        final Resources res = context.getResources();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_daily_occurrence_plural_interval,
                        occurrences, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_daily_occurrence_singular_interval,
                        occurrences, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_daily_enddate,
                    interval, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_daily, interval,
                    interval);
        }

        return ret;
    }

    private static String describeRegenWeekly(final Context context, final RecurrenceRule rule) {
        final int interval = rule.getInterval();
        final int occurrences = rule.getOccurrenceCount();
        final Resources res = context.getResources();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_weekly_occurrence_plural_interval,
                        occurrences, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_weekly_occurrence_singular_interval,
                        occurrences, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_weekly_enddate,
                    interval, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_weekly, interval,
                    interval);
        }

        return ret;
    }

    private static String describeRegenMonthly(final Context context, final RecurrenceRule rrule) {
        final int interval = rrule.getInterval();
        final int occurrences = rrule.getOccurrenceCount();
        final Resources res = context.getResources();
        final long endTime = rrule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_monthly_occurrence_plural_interval,
                        occurrences, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_monthly_occurrence_singular_interval,
                        occurrences, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_monthly_enddate,
                    interval, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_monthly, interval,
                    interval);
        }

        return ret;
    }

    private static String describeRegenYearly(final Context context, final RecurrenceRule rule) {
        final int interval = rule.getInterval();
        final int occurrences = rule.getOccurrenceCount();
        final Resources res = context.getResources();
        final long endTime = rule.getEndTime();
        final String endTimeString =
                DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        final String ret;

        if (occurrences > 0) {
            if (interval > 1) {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_yearly_occurrence_plural_interval,
                        occurrences, interval, occurrences);
            } else {
                ret = res.getQuantityString(
                        R.plurals.task_details_recurrence_regen_yearly_occurrence_singular_interval,
                        occurrences, occurrences);
            }
        } else if (endTime > 0) {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_yearly_enddate,
                    interval, interval, endTimeString);
        } else {
            ret = res.getQuantityString(R.plurals.task_details_recurrence_regen_yearly, interval,
                    interval);
        }

        return ret;
    }

    /**
     * Convert a {@link com.garrobex.recurrence.RecurrenceRule RecurrenceRule} into a
     * short human-readable form if possible.
     * @param context The {@link android.content.Context Context} from which to retrieve resources.
     * @param rule The {@link com.garrobex.recurrence.RecurrenceRule RecurrenceRule}
     * to describe.
     * @return the short description.
     */
    public static String describeRule(final Context context, final RecurrenceRule rule) {
        Preconditions.requireNonNullWithMessage(context, "context cannot be null");
        Preconditions.requireNonNullWithMessage(rule, "rrule cannot be null");

        final String ret;
        final int frequency = rule.getType();
        final int interval = rule.getInterval();
        final int weekDay = rule.getDaysOfWeek();
        final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        final int monthDay = rule.getDayOfMonth();
        /* 1-12 */
        int month = rule.getMonth();

        final Resources res = context.getResources();
        final String daysString;
        final String dateString;

        switch (frequency) {
            case 0:
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_daily, interval,
                        interval);
                break;
            case 1:
                // A weekday is named only when exactly one bit is set. Several days, or none,
                // leave the day text empty.
                daysString =
                        (Integer.bitCount(weekDay) == 1 ? describeWeekdays(context, weekDay,
                                firstDayOfWeek) : "");
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_weekly, interval,
                        interval, daysString);
                break;
            case 2:
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_monthly, interval,
                        describeMonthDay(context, monthDay), interval);
                break;
            case 3:
                // Nth-day rules show only the interval in this short form, with no day text.
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_monthly_nth_day,
                        interval, interval);
                break;
            case 5:
                if (monthDay <= 0 || monthDay > 31) {
                    /* Special month days get no date. */
                    dateString = "";
                } else {
                    // The month is decremented to Calendar's 0-11 range. Leap year 2000 lets
                    // February 29 format as a real date.
                    final Calendar daySpan = new GregorianCalendar(2000, --month, monthDay);
                    dateString = formatMonthDay(daySpan);
                }
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_yearly, interval,
                        interval, dateString);
                break;
            case 6:
                ret = res.getQuantityString(R.plurals.task_list_item_recurrence_yearly_nth_day,
                        interval, interval);
                break;
            default:
                ret = res.getString(R.string.task_details_recurrence_never);
                break;
        }

        return ret;
    }

    /**
     * Zero and any value not listed give an empty string.
     */
    private static String describeMonthDay(final Context context, final int monthDay) {
        final Resources resources = context.getResources();
        final String ret;

        /* -1 and 127 mean the last day, 62 a weekday, 65 a weekend day. */
        switch (monthDay) {
            case -1:
            case 127:
                ret = resources.getString(R.string.task_details_recurrence_last_day);
                break;
            case 62:
                ret = resources.getString(R.string.task_details_recurrence_day_weekday);
                break;
            case 65:
                ret = resources.getString(R.string.task_details_recurrence_day_weekend_day);
                break;
            case 1:
                ret = resources.getString(R.string.task_details_recurrence_day_1st_day);
                break;
            case 2:
                ret = resources.getString(R.string.task_details_recurrence_day_2nd_day);
                break;
            case 3:
                ret = resources.getString(R.string.task_details_recurrence_day_3rd_day);
                break;
            case 4:
                ret = resources.getString(R.string.task_details_recurrence_day_4th_day);
                break;
            case 5:
                ret = resources.getString(R.string.task_details_recurrence_day_5th_day);
                break;
            case 6:
                ret = resources.getString(R.string.task_details_recurrence_day_6th_day);
                break;
            case 7:
                ret = resources.getString(R.string.task_details_recurrence_day_7th_day);
                break;
            case 8:
                ret = resources.getString(R.string.task_details_recurrence_day_8th_day);
                break;
            case 9:
                ret = resources.getString(R.string.task_details_recurrence_day_9th_day);
                break;
            case 10:
                ret = resources.getString(R.string.task_details_recurrence_day_10th_day);
                break;
            case 11:
                ret = resources.getString(R.string.task_details_recurrence_day_11th_day);
                break;
            case 12:
                ret = resources.getString(R.string.task_details_recurrence_day_12th_day);
                break;
            case 13:
                ret = resources.getString(R.string.task_details_recurrence_day_13th_day);
                break;
            case 14:
                ret = resources.getString(R.string.task_details_recurrence_day_14th_day);
                break;
            case 15:
                ret = resources.getString(R.string.task_details_recurrence_day_15th_day);
                break;
            case 16:
                ret = resources.getString(R.string.task_details_recurrence_day_16th_day);
                break;
            case 17:
                ret = resources.getString(R.string.task_details_recurrence_day_17th_day);
                break;
            case 18:
                ret = resources.getString(R.string.task_details_recurrence_day_18th_day);
                break;
            case 19:
                ret = resources.getString(R.string.task_details_recurrence_day_19th_day);
                break;
            case 20:
                ret = resources.getString(R.string.task_details_recurrence_day_20th_day);
                break;
            case 21:
                ret = resources.getString(R.string.task_details_recurrence_day_21st_day);
                break;
            case 22:
                ret = resources.getString(R.string.task_details_recurrence_day_22nd_day);
                break;
            case 23:
                ret = resources.getString(R.string.task_details_recurrence_day_23rd_day);
                break;
            case 24:
                ret = resources.getString(R.string.task_details_recurrence_day_24th_day);
                break;
            case 25:
                ret = resources.getString(R.string.task_details_recurrence_day_25th_day);
                break;
            case 26:
                ret = resources.getString(R.string.task_details_recurrence_day_26th_day);
                break;
            case 27:
                ret = resources.getString(R.string.task_details_recurrence_day_27th_day);
                break;
            case 28:
                ret = resources.getString(R.string.task_details_recurrence_day_28th_day);
                break;
            case 29:
                ret = resources.getString(R.string.task_details_recurrence_day_29th_day);
                break;
            case 30:
                ret = resources.getString(R.string.task_details_recurrence_day_30th_day);
                break;
            case 31:
                ret = resources.getString(R.string.task_details_recurrence_day_31st_day);
                break;
            default:
                ret = "";
                break;
        }

        return ret;
    }

    /**
     * The parameter named sunday receives the locale's first day of the week as a Calendar
     * constant, where 1 is Sunday. The first listed day uses the "on ..." wording and later days
     * use the plain wording, joined by the separator. An empty mask gives an empty string.
     */
    private static String describeWeekdays(final Context context, int days, final int sunday) {
        final String separator =
                context.getString(R.string.task_details_recurrence_days_list_separator);
        String ret = "";

        // put the days in order
        final List<Integer> orderedDays = new LinkedList<>();
        // add the integer wrappers
        for (int i = 0; i < 7; i++) {
            // -1 marks a slot whose weekday is not in the mask.
            orderedDays.add(-1);
        }
        // set the indexes
        for (int i = 6; i >= 0; i--) {
            // This maps weekday bit i to its slot in a week that starts on the given first day.
            // With Monday first (2), Sunday's bit 0 lands at (0 - 1 + 7) % 7 = 6 and Monday's bit
            // 1 at slot 0, so Sunday is listed last.
            final int index = (i - (sunday - 1) + 7) % 7;
            // Walking the bits from high to low and subtracting each one found decodes the mask.
            // For example, 34 yields bit 5 (32), stored as 6, which is Calendar.FRIDAY, and then
            // bit 1 (2), stored as 2, which is Calendar.MONDAY. Storing i + 1 makes each slot
            // match the Calendar day constants in the switch below.
            if (1 << i <= days) {
                days -= 1 << i;
                orderedDays.set(index, i + 1);
            }
        }

        for (int i = 0; i < 7; i++) {
            if (orderedDays.get(i) == -1) {
                continue;
            }

            String newDayString = "";
            switch (orderedDays.get(i)) {
                case Calendar.SUNDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_sunday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_sunday);
                    }
                    break;
                case Calendar.MONDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_monday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_monday);
                    }
                    break;
                case Calendar.TUESDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_tuesday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_tuesday);
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_wednesday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_wednesday);
                    }
                    break;
                case Calendar.THURSDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_thursday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_thursday);
                    }
                    break;
                case Calendar.FRIDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_friday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_friday);
                    }
                    break;
                case Calendar.SATURDAY:
                    if (ret.isEmpty()) {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_on_saturday);
                    } else {
                        newDayString =
                                context.getString(R.string.task_details_recurrence_days_list_saturday);
                    }
                    break;
                default:
                    newDayString = "";
                    break;
            }

            // The separator goes before each later day, so there is none at either end.
            if (!ret.isEmpty()) {
                newDayString = ret + separator + newDayString;
            }
            ret = newDayString;
        }

        return ret;
    }

    private static String describeNthWeekday(final Context context, final int nth, final int weekDay) {
        final String ret;
        /* Day bits: 1 Sunday ... 64 Saturday; 62 weekday, 65 weekend day, 127 any day. */
        if (nth == 1) {
            switch (weekDay) {
                case 1:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_sunday);
                    break;
                case 2:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_monday);
                    break;
                case 4:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_tuesday);
                    break;
                case 8:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_wednesday);
                    break;
                case 16:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_thursday);
                    break;
                case 32:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_friday);
                    break;
                case 64:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_saturday);
                    break;
                case 62:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_weekday);
                    break;
                case 65:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_weekend);
                    break;
                case 127:
                    ret = context.getString(R.string.task_details_recurrence_week_1st_day);
                    break;
                default:
                    ret = "";
                    break;
            }
        } else if (nth == 2) {
            switch (weekDay) {
                case 1:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_sunday);
                    break;
                case 2:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_monday);
                    break;
                case 4:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_tuesday);
                    break;
                case 8:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_wednesday);
                    break;
                case 16:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_thursday);
                    break;
                case 32:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_friday);
                    break;
                case 64:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_saturday);
                    break;
                case 62:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_weekday);
                    break;
                case 65:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_weekend);
                    break;
                case 127:
                    ret = context.getString(R.string.task_details_recurrence_week_2nd_day);
                    break;
                default:
                    ret = "";
                    break;
            }
        } else if (nth == 3) {
            switch (weekDay) {
                case 1:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_sunday);
                    break;
                case 2:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_monday);
                    break;
                case 4:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_tuesday);
                    break;
                case 8:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_wednesday);
                    break;
                case 16:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_thursday);
                    break;
                case 32:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_friday);
                    break;
                case 64:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_saturday);
                    break;
                case 62:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_weekday);
                    break;
                case 65:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_weekend);
                    break;
                case 127:
                    ret = context.getString(R.string.task_details_recurrence_week_3rd_day);
                    break;
                default:
                    ret = "";
                    break;
            }
        } else if (nth == 4) {
            switch (weekDay) {
                case 1:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_sunday);
                    break;
                case 2:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_monday);
                    break;
                case 4:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_tuesday);
                    break;
                case 8:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_wednesday);
                    break;
                case 16:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_thursday);
                    break;
                case 32:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_friday);
                    break;
                case 64:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_saturday);
                    break;
                case 62:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_weekday);
                    break;
                case 65:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_weekend);
                    break;
                case 127:
                    ret = context.getString(R.string.task_details_recurrence_week_4th_day);
                    break;
                default:
                    ret = "";
                    break;
            }
        } else if (nth == 5) {
            // Week number 5 is worded as the last such day of the month.
            switch (weekDay) {
                case 1:
                    ret = context.getString(R.string.task_details_recurrence_week_last_sunday);
                    break;
                case 2:
                    ret = context.getString(R.string.task_details_recurrence_week_last_monday);
                    break;
                case 4:
                    ret = context.getString(R.string.task_details_recurrence_week_last_tuesday);
                    break;
                case 8:
                    ret = context.getString(R.string.task_details_recurrence_week_last_wednesday);
                    break;
                case 16:
                    ret = context.getString(R.string.task_details_recurrence_week_last_thursday);
                    break;
                case 32:
                    ret = context.getString(R.string.task_details_recurrence_week_last_friday);
                    break;
                case 64:
                    ret = context.getString(R.string.task_details_recurrence_week_last_saturday);
                    break;
                case 62:
                    ret = context.getString(R.string.task_details_recurrence_week_last_weekday);
                    break;
                case 65:
                    ret = context.getString(R.string.task_details_recurrence_week_last_weekend);
                    break;
                case 127:
                    // With every day selected, "last" reads as the last day of the month, using
                    // the same string as the month-day form.
                    ret = context.getString(R.string.task_details_recurrence_last_day);
                    break;
                default:
                    ret = "";
                    break;
            }
        } else {
            /*
             * Without a week index the value is a day of the month.
             */
            ret = describeMonthDay(context, weekDay);
        }

        return ret;
    }

    private static String describeMonthOfYearNthDay(final Context context, final int month,
            final int nth, final int day) {
        final Resources res = context.getResources();
        /* month is 0-11 */
        final String ret;

        // Each month string takes the nth-weekday text as its argument. A month outside 0-11 gives
        // an empty string.
        switch (month) {
            case Calendar.JANUARY:
                ret =
                        res.getString(R.string.task_details_recurrence_month_january,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.FEBRUARY:
                ret =
                        res.getString(R.string.task_details_recurrence_month_february,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.MARCH:
                ret =
                        res.getString(R.string.task_details_recurrence_month_march,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.APRIL:
                ret =
                        res.getString(R.string.task_details_recurrence_month_april,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.MAY:
                ret =
                        res.getString(R.string.task_details_recurrence_month_may,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.JUNE:
                ret =
                        res.getString(R.string.task_details_recurrence_month_june,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.JULY:
                ret =
                        res.getString(R.string.task_details_recurrence_month_july,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.AUGUST:
                ret =
                        res.getString(R.string.task_details_recurrence_month_august,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.SEPTEMBER:
                ret =
                        res.getString(R.string.task_details_recurrence_month_september,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.OCTOBER:
                ret =
                        res.getString(R.string.task_details_recurrence_month_october,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.NOVEMBER:
                ret =
                        res.getString(R.string.task_details_recurrence_month_november,
                                describeNthWeekday(context, nth, day));
                break;
            case Calendar.DECEMBER:
                ret =
                        res.getString(R.string.task_details_recurrence_month_december,
                                describeNthWeekday(context, nth, day));
                break;
            default:
                ret = "";
                break;
        }

        return ret;
    }

    /**
     * Calculate the time of the next occurrence for a recurrence def, based on current time.
     * @param rrule The recurrence rule to calculate from.
     * @param dtstart Anchor date from which to try processing the rrule. If not positive, <code>System.currentTimeMillis()</code> is used.
     * @param isDead True if the occurrence dictated by this recurrence rule has been deleted.
     * @return time of the next occurrence, or the anchor time itself if isDead is set.
     */
    public static long nextOccurrence(final RecurrenceRule rrule, final long dtstart,
                                      final boolean isDead) {
        Preconditions.requireNonNullWithMessage(rrule, "Recurrence rule cannot be null");
        // A dtstart of zero or less means the current time. When isDead is set, this anchor is
        // returned as is and the rule is not consulted.
        long nextOccurrence = TimeHelper.normalize(dtstart <= 0 ? System.currentTimeMillis() : dtstart);

        if (!isDead) {
            // Our calculations are always done in UTC.
            final Calendar anchorTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            anchorTime.setTimeInMillis(nextOccurrence);
            final int frequency = rrule.getType();

            switch (frequency) {
                // Weekly rules move to the first day on or after the anchor whose bit is set in
                // the mask, which can be the anchor's own day.
                case 1: {
                    final int daysOfWeek = rrule.getDaysOfWeek();
                    final Calendar nextWeekday = advanceToWeekday(anchorTime, daysOfWeek);
                    nextOccurrence = nextWeekday.getTimeInMillis();
                    break;
                }
                case 2:
                    nextOccurrence = nextMonthlyOccurrence(rrule, anchorTime).getTimeInMillis();
                    break;
                case 3:
                    nextOccurrence = nextNthWeekdayOccurrence(rrule, anchorTime).getTimeInMillis();
                    break;
                case 5:
                    nextOccurrence = nextYearlyOccurrence(rrule, anchorTime).getTimeInMillis();
                    break;
                case 6:
                    nextOccurrence = nextYearlyNthWeekdayOccurrence(rrule, anchorTime).getTimeInMillis();
                    break;
                default:
                    // Daily and other frequencies keep the anchor time.
                    break;
            }
        }

        return nextOccurrence;
    }

    /**
     * The following methods encapsulate the calculation logic for next occurrence.
     */
    private static Calendar nextMonthlyOccurrence(final RecurrenceRule rrule, final Calendar anchorTime) {
        // This works on a copy so the caller's anchorTime keeps its value for the comparison. The
        // time of day is carried over from the anchor.
        final Calendar recurrence = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        recurrence.setTimeInMillis(anchorTime.getTimeInMillis());

        final int day = rrule.getDayOfMonth();
        // A month is skipped when its chosen day has already passed or the month is too short to
        // have that day. A day equal to the anchor's date does not count as passed, so the anchor
        // date itself can be returned.
        final boolean reachedMaxDays =
                ((anchorTime.get(Calendar.DAY_OF_MONTH) > day) || (anchorTime.getActualMaximum(Calendar.DAY_OF_MONTH) < day));

        if (reachedMaxDays) {
            /*
             * The day has passed or doesn't exist in this month: go to the first of the
             * next month and add the day offset from there.
             */
            recurrence.set(Calendar.DAY_OF_MONTH, 1);
            recurrence.add(Calendar.MONTH, 1);
            recurrence.add(Calendar.DAY_OF_MONTH, (day - 1));
        } else {
            // Here the anchor's day is at most day and day fits in this month, so the result falls
            // on or after the anchor date.
            recurrence.set(Calendar.DAY_OF_MONTH, day);
        }

        return recurrence;
    }

    private static Calendar nextNthWeekdayOccurrence(final RecurrenceRule rrule, final Calendar anchorTime) {
        Calendar recurrence = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        recurrence.setTimeInMillis(anchorTime.getTimeInMillis());

        final int daysOfWeek = rrule.getDaysOfWeek();

        // 127 means any day: the last day of the month
        if (daysOfWeek == 127) {
            // Only the date moves, to the end of the anchor's own month, and the anchor's time of
            // day stays. This result is therefore never before the anchor and needs no rollover.
            recurrence.set(Calendar.DAY_OF_MONTH, anchorTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            recurrence.set(Calendar.DAY_OF_MONTH, 1);
            recurrence = advanceToWeekday(recurrence, daysOfWeek);
            final int nth = rrule.getNthWeek();
            // From the first matching weekday, whole weeks are added. For nth 2 and Tuesday in a
            // month whose 1st is a Thursday, the search reaches the 6th and 7 days are added,
            // giving the 13th. For nth 1-4 the result stays within days 1-28 of the same month.
            recurrence.add(Calendar.DAY_OF_YEAR, (weekIndexFor(recurrence, nth) - 1) * 7);

            // The recurrence falls before the anchor in this month. Reset for the following month.
            if (recurrence.before(anchorTime)) {
                recurrence.set(Calendar.DAY_OF_MONTH, 1);
                recurrence.add(Calendar.MONTH, 1);
                recurrence = advanceToWeekday(recurrence, daysOfWeek);
                recurrence.add(Calendar.DAY_OF_YEAR, (weekIndexFor(recurrence, nth) - 1) * 7);
            }
        }

        return recurrence;
    }

    private static Calendar nextYearlyOccurrence(final RecurrenceRule rrule, final Calendar anchorTime) {
        final Calendar recurrence = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        recurrence.setTimeInMillis(anchorTime.getTimeInMillis());

        // Both fields are set before the calendar is read, so an anchor day such as 31 does not
        // overflow into a shorter target month between the two calls.
        recurrence.set(Calendar.MONTH, (rrule.getMonth() - 1));
        recurrence.set(Calendar.DAY_OF_MONTH, rrule.getDayOfMonth());

        // An occurrence earlier in this year moves to the same month and day of the next year. An
        // occurrence on the anchor instant itself is kept.
        if (recurrence.before(anchorTime)) {
            recurrence.add(Calendar.YEAR, 1);
        }

        return recurrence;
    }

    private static Calendar nextYearlyNthWeekdayOccurrence(final RecurrenceRule rrule, final Calendar anchorTime) {
        final Calendar recurrence = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        recurrence.setTimeInMillis(anchorTime.getTimeInMillis());

        // Day 1 is set so the weekday search starts from the month's first day. The year stays the
        // anchor's year.
        recurrence.set(Calendar.DAY_OF_MONTH, 1);
        recurrence.set(Calendar.MONTH, (rrule.getMonth() - 1));

        Calendar nextOccurrence = advanceToWeekday(recurrence, rrule.getDaysOfWeek());
        nextOccurrence.add(Calendar.DAY_OF_YEAR, (weekIndexFor(nextOccurrence, rrule.getNthWeek()) - 1) * 7);

        // If this year's occurrence has already passed, the search is redone from the 1st of the
        // same month one year later. Day and month are set again because the weekday search and
        // the week step have moved the date.
        if (nextOccurrence.before(anchorTime)) {
            nextOccurrence.set(Calendar.DAY_OF_MONTH, 1);
            nextOccurrence.set(Calendar.MONTH, (rrule.getMonth() - 1));
            nextOccurrence.add(Calendar.YEAR, 1);
            nextOccurrence = advanceToWeekday(nextOccurrence, rrule.getDaysOfWeek());
            nextOccurrence.add(Calendar.DAY_OF_YEAR, (weekIndexFor(nextOccurrence, rrule.getNthWeek()) - 1) * 7);
        }

        return nextOccurrence;
    }

    private static Calendar advanceToWeekday(final Calendar localcal, final int days) {
        // calendar integers Days are 1 based, but our bitmaps require 0 based, so subtract 1
        final int startDay = localcal.get(Calendar.DAY_OF_WEEK) - 1;
        boolean found = false;
        // The passed calendar is changed and returned, not copied. At most seven days are tried.
        // If the mask has none of bits 0-6 set, every test misses and the calendar ends up exactly
        // one week later.
        for (int i = 0; i < 7 && !found; i++) {
            /* The RRULE form of days uses a bit mask to refer to days of the
            * week, where bit 0 is Sunday, bit 1 is Monday, etc.
            */
            if (((0x01 << ((startDay + i) % 7) & days) == 0)) {
                localcal.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                found = true;
            }
        }

        return localcal;
    }

    /**
     * This turns the rule's week number into how many weeks to step forward from the first
     * matching weekday. Every value other than 5 passes through unchanged.
     */
    private static int weekIndexFor(final Calendar next, final int nth) {
        final int weekIndex;
        // An nth of 5 means the last occurrence of the day in the month.
        if (nth == 5) {
            // The calendar must hold the first occurrence of the weekday in the month, which is
            // always one of days 1-7. Adding four weeks tests whether a fifth occurrence exists. A
            // first Tuesday on the 6th of a 30-day month gives 34 > 30, so the index is 4 (the
            // 27th). A first Tuesday on the 2nd of a 31-day month gives 30, so the index is 5 (the
            // 30th).
            if ((next.get(Calendar.DAY_OF_MONTH) + 28) > next.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // no fifth occurrence in this month, last week index is 4
                weekIndex = 4;
            } else {
                // last week index is 5
                weekIndex = 5;
            }
        } else {
            weekIndex = nth;
        }

        return weekIndex;
    }

    /**
     * Given a UTC timestamp, bound it to local midnight.
     *
     * @param dtstart a UTC timestamp as can be found from <code>utc_due_date</code>.
     * @return A UTC timestamp denoted at the local device midnight of the same date.
     */
    public static long toLocalMidnight(final long dtstart) {
        // This calendar uses the device's default time zone. The date and every time field are
        // overwritten below, so only its zone carries through to the result.
        final Calendar localtime = new GregorianCalendar();
        final Calendar utctime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utctime.setTimeInMillis(dtstart);
        // The calendar date is taken as seen in UTC, not in local time. An instant at 23:00 UTC on
        // the 5th gives local midnight at the start of the 5th, even in a zone where that instant
        // is already the 6th.
        localtime.set(Calendar.YEAR, utctime.get(Calendar.YEAR));
        localtime.set(Calendar.MONTH, utctime.get(Calendar.MONTH));
        localtime.set(Calendar.DAY_OF_MONTH, utctime.get(Calendar.DAY_OF_MONTH));
        localtime.set(Calendar.HOUR_OF_DAY, 0);
        localtime.set(Calendar.MINUTE, 0);
        localtime.set(Calendar.SECOND, 0);
        localtime.set(Calendar.MILLISECOND, 0);

        return localtime.getTimeInMillis();
    }

    /**
     * Whether a {@link ContentValues} object representing a
     * recurrence will have further occurrences according to the parameters of the rule.
     * @param recValues a {@link ContentValues} object with the rrule, rrule_start_date,
     * dead_occur and regenerate fields.
     * @param dtstart Anchor time for recurrence calculation. If the rule ends at or before
     * dtstart, this method returns false.
     * @return true if there AT LEAST ONE occurrence further in the sequence of recurrence.
     */
    public static boolean hasMoreOccurrences(final ContentValues recValues, final long dtstart) {
        Preconditions.requireNonNullWithMessage(recValues, "ContentValues cannot be null.");
        Assertions.checkArgument(recValues.containsKey("rrule"), "ContentValues should have rrule.");
        Assertions.checkArgument(recValues.containsKey("rrule_start_date"), "ContentValues should have start date.");
        Assertions.checkArgument(recValues.containsKey("dead_occur"), "ContentValues should have dead occur.");
        Assertions.checkArgument(recValues.containsKey("regenerate"), "ContentValues should have regenerate.");

        RecurrenceInfo recurrenceInfo = null;
        // A null rrule leaves recurrenceInfo null, which reports no further occurrences.
        final String str = recValues.getAsString("rrule");
        if (str != null) {
            RecurrenceRule r = null;
            try {
                r = new RecurrenceRule(str);
                long ruleStartDate = recValues.getAsLong("rrule_start_date");
                boolean isDeadOcurr = recValues.getAsBoolean("dead_occur");
                boolean isRegenerated = recValues.getAsBoolean("regenerate");

                recurrenceInfo = new RecurrenceInfo(r, ruleStartDate, isRegenerated, isDeadOcurr);
            } catch (ParseException | IllegalArgumentException e1) {
                // Parse and argument errors are logged and not rethrown. The result then falls
                // back to false.
                Logger.logThrowable(TAG, e1, "Invalid rrule");
            }
        }

        return isRecurrenceActive(recurrenceInfo, dtstart);
    }

    /**
     * Returns {@code true} if the task specified by a {@link Uri} has further recurrence
     * occurrences otherwise {@code false}.
     *
     * @param context Reference to the {@link Context}.
     * @param profile Reference to the {@link ProfileValue}.
     * @param uri Reference to the {@link Uri}.
     *
     * @return {@code true} if more occurrences, {@code false} otherwise when provided a uri for a task.
     */
    public static boolean hasMoreOccurrencesForUri(final Context context, final ProfileValue profile, final Uri uri) {
        checkArguments(context, profile, uri);

        final Cursor cursor = ResolverWrapper.queryForProfile(context, profile, uri,
                new String[] { "rrule", "rrule_start_date", "dead_occur", "regenerate",
                        "utc_due_date" }, null, null, null);

        try {
            // Only the first row is read. A null cursor or an empty result returns false.
            if (cursor != null && cursor.moveToNext()) {
                // The task's due date is the anchor against which the rule's end time is compared.
                final long dtstart = cursor.getLong(cursor.getColumnIndex("utc_due_date"));
                final String rule = cursor.getString(cursor.getColumnIndex("rrule"));
                RecurrenceInfo recurrenceInfo = null;
                if (rule != null) {
                    RecurrenceRule r = null;
                    try {
                        r = new RecurrenceRule(rule);
                        long ruleStartDate = cursor.getLong(cursor.getColumnIndex("rrule_start_date"));
                        // dead_occur and regenerate are read as integers, and any non-zero value
                        // means true.
                        boolean isDeadOcurr = cursor.getLong(cursor.getColumnIndex("dead_occur")) != 0L;
                        boolean isRegenerated = cursor.getLong(cursor.getColumnIndex("regenerate")) != 0L;

                        recurrenceInfo = new RecurrenceInfo(r, ruleStartDate, isRegenerated, isDeadOcurr);
                    } catch (ParseException | IllegalArgumentException e1) {
                        Logger.logThrowable(TAG, e1, "Invalid rrule");
                    }
                }

                return isRecurrenceActive(recurrenceInfo, dtstart);
            }
        } finally {
            // This also runs when the method returns from inside the try, so the cursor is closed
            // on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * No info, from a missing or unparsable rule, gives false. A dead or regenerating recurrence
     * gives false. A rule limited to one occurrence gives false. Otherwise the recurrence is
     * active when the end time is -1 or later than dtstart, and an end time equal to dtstart
     * counts as ended.
     */
    private static boolean isRecurrenceActive(RecurrenceInfo recurrenceInfo, long dtstart) {
        if (recurrenceInfo == null) {
            return false;
        }

        if (!recurrenceInfo.isDeadOccur() && !recurrenceInfo.isRegenerate()){
            // A rule limited to a single occurrence never has a further one.
            if (recurrenceInfo.getRule().getOccurrenceCount() == 1) {
                return false;
            } else {
                return (recurrenceInfo.getRule().getEndTime() == -1 || recurrenceInfo.getRule().getEndTime() > dtstart);
            }
        } else {
            return false;
        }
    }

    /**
     * Sets true in the dead_occur field for a task.
     * @param context the {@link Context}.
     * @param profile the {@link ProfileValue}.
     * @param taskUri the {@link Uri}.
     * @return true if the operation was carried out successfully.
     */
    public static boolean markDeadOccur(final Context context, final ProfileValue profile, final Uri taskUri) {
        checkArguments(context, profile, taskUri);

        boolean success = true;
        final ContentValues dead = new ContentValues();

        // Only this column goes into the update, so the task's other columns keep their values.
        dead.put("dead_occur", true);

        final int updatedRows = ResolverWrapper.update(context, profile, taskUri, dead, null, null);
        // Exactly one row must change. An update of zero rows or of several rows is logged and
        // reported as failure.
        if (updatedRows != 1) {
            Logger.logMessage(TAG, "Unable to set dead occur on task.");
            success = false;
        }

        return success;
    }

    /**
     * This fails fast on any null argument before the resolver is used.
     */
    private static void checkArguments(final Context context, final ProfileValue profile, final Uri uri) {
        Preconditions.requireNonNull(context);
        Preconditions.requireNonNull(profile);
        Preconditions.requireNonNull(uri);
    }
}
