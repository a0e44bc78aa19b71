/*
 * Exercises the task details editor under Robolectric. Each test goes from the launcher, through
 * the licence gate and the list's add button, to a new task, and picks the "Device" account so the
 * recurrence row shows. The tests then drive the date, time and recurrence dialogs the property
 * views open. Dialogs are reached as the newest fragment of the activity, and their pickers by
 * type, so a helper must run while its dialog is on top. After saving, the stored row and the list
 * are polled, since both update in the background.
 */
package com.garrobex.tasks.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.TasksPreLaunchActivity;
import com.garrobex.tasks.ui.list.TasksMainListActivity;
import com.garrobex.tasks.ui.property.DateTimePropertyEditView;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Due date, reminder and recurrence set on the details screen, saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class DueDateRecurrenceTest {
    private Application app;
    /**
     * TimeZone.setDefault changes the zone for the whole JVM, so the previous zone is kept here
     * and restored in tearDown.
     */
    private TimeZone zone;
    /**
     * Set by openNewTask; the list stays alive behind the details screen so that listed() can poll
     * its rows.
     */
    private ActivityController<TasksMainListActivity> listController;
    private Activity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
        ConciergeTestState.setState(ConciergeState.PAID);
        zone = TimeZone.getDefault();
        // East of UTC, so a local midnight falls on the day before in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Ends the list's loaders, so that a reload still running delivers nothing into the next test.
        listController.pause().stop().destroy();
    }

    @Test
    public void dueDateAndReminderAreSavedAndListedPastWarnsAndClearEmpties() throws Exception {
        ActivityController<TaskDetailsActivity> controller = openNewTask();
        Activity details = controller.get();
        // day(1) keeps the current time of day, but the date picker takes only year, month and day
        // from it.
        Calendar tomorrow = day(1);
        ((EditText) details.findViewById(R.id.task_detail_subject)).setText("Pay rent");
        View due = details.findViewById(R.id.task_detail_due_date);
        clickDate(due);
        chooseDate(details, tomorrow);
        // One day ahead is shown with the relative label rather than a date.
        assertEquals("Tomorrow", text(due, R.id.property_edit_default_text));

        // The reminder's pickers start at the default reminder: 09:00 on the due day.
        DateTimePropertyEditView reminder = details.findViewById(R.id.task_detail_reminder);
        clickDate(reminder);
        // Before anything is chosen, the reminder's date picker opens on the due day.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), find(top(details).getDialog().getWindow().getDecorView(), DatePicker.class).getDayOfMonth());
        // Yesterday is picked so that the reminder lies in the past and the warning appears.
        chooseDate(details, day(-1));
        // After the date is chosen, the time picker opens on hour 9.
        assertEquals(9, find(top(details).getDialog().getWindow().getDecorView(), TimePicker.class).getHour());
        chooseTime(details, 9, 0);
        View warning = details.findViewById(R.id.task_detail_past_reminder_warning);
        // The warning is shown by giving it a height and full alpha; hidden, its height is 0, as
        // checked after the clear.
        assertTrue(warning.getLayoutParams().height > 0 && warning.getAlpha() == 1);

        tap(reminder.findViewById(R.id.property_edit_clear));
        // A reminder of 0 means none is set.
        assertEquals(0, reminder.getDateTimeUtc());
        assertEquals(View.GONE, reminder.findViewById(R.id.property_edit_clear).getVisibility());
        assertEquals(0, warning.getLayoutParams().height);

        // The date picker survives recreation and still sets the reminder, then the time follows.
        clickDate(reminder);
        // Recreation destroys and rebuilds the activity from saved state; the open date dialog is
        // restored as the top fragment, so chooseDate still finds it in the new activity.
        controller.recreate();
        details = controller.get();
        idle();
        chooseDate(details, tomorrow);
        chooseTime(details, 10, 30);
        shadowOf(details).clickMenuItem(R.id.menu_save);

        // The row is polled until reminder_set starts with "1", which shows the save has landed.
        ContentValues row = savedRow("Pay rent", "reminder_set", "1");
        // utc_due_date is midnight UTC of the local date, not local midnight. A due date of the
        // 5th in Auckland is stored as 00:00 UTC on the 5th, while local midnight there is already
        // the 4th in UTC.
        assertEquals(utcDay(tomorrow), (long) row.getAsLong("utc_due_date"));
        Calendar at = (Calendar) tomorrow.clone();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // reminder_date is an absolute instant: 10:30 local time on that day, built from the
        // calendar in the default zone set in setUp.
        assertEquals(at.getTimeInMillis(), (long) row.getAsLong("reminder_date"));
        // In the list, the due date appears in the row's overdue property view.
        listed("Pay rent", R.id.overdue_property, "Tomorrow");
        // The trailing ".*" allows any text after the time.
        listed("Pay rent", R.id.reminder_property, "Tomorrow, 10:30.*");
    }

    @Test
    public void weeklyAndMonthlyRulesAreSavedDescribedAndStartMovesWithTheDueDate() throws Exception {
        // Days 10 to 13 of next month: the weekly rule takes the 10th's and 12th's weekdays.
        Calendar tenth = day(0);
        tenth.set(Calendar.DAY_OF_MONTH, 1);
        tenth.add(Calendar.MONTH, 1);
        // Setting the 10th of next month keeps every date used (10th to 13th) at least several
        // days ahead of today.
        tenth.set(Calendar.DAY_OF_MONTH, 10);
        ActivityController<TaskDetailsActivity> controller = openNewTask();
        Activity details = controller.get();
        ((EditText) details.findViewById(R.id.task_detail_subject)).setText("Water plants");
        View due = details.findViewById(R.id.task_detail_due_date);
        clickDate(due);
        chooseDate(details, tenth);

        View recurrence = details.findViewById(R.id.task_detail_recurrence);
        // The recurrence picker is a fragment with its own view rather than a dialog window, so
        // top(...).getView() is used.
        tap(recurrence.findViewById(R.id.property_edit_layouts));
        View picker = top(details).getView();
        // Only the 12th's weekday is toggled; the 10th's is already on, as the expected text
        // shows.
        picker.findViewById(weekdayToggle(plus(tenth, 2))).performClick();
        tap(picker.findViewById(R.id.commonui_recurrence_done_button));
        // Weekday names use Locale.US; if the 10th is a Monday, the expected text is "Weekly on
        // Monday, Wednesday".
        String weekly = "Weekly on " + weekday(tenth) + ", " + weekday(plus(tenth, 2));
        assertEquals(weekly, text(recurrence, R.id.property_edit_recurrence_text));

        // Moved to the 11th, the start (and the due date with it) goes to the next occurrence.
        clickDate(due);
        // The 11th is neither chosen weekday, so the next occurrence of the rule is the 12th.
        chooseDate(details, plus(tenth, 1));
        shadowOf(details).clickMenuItem(R.id.menu_save);
        ContentValues row = savedRow("Water plants", "rrule", "FREQ=WEEKLY");
        String tenthDay = code(tenth), twelfthDay = code(plus(tenth, 2));
        // The order of the BYDAY values isn't fixed, so either order is accepted; the rule text is
        // the failure message.
        assertTrue(row.getAsString("rrule"), row.getAsString("rrule").matches(
                ".*;BYDAY=(" + tenthDay + "," + twelfthDay + "|" + twelfthDay + "," + tenthDay + ")"));
        // Both the rule's start and the due date move to the 12th.
        assertEquals(utcDay(plus(tenth, 2)), (long) row.getAsLong("rrule_start_date"));
        assertEquals(utcDay(plus(tenth, 2)), (long) row.getAsLong("utc_due_date"));
        // The list's short form names a single weekday only.
        listed("Water plants", R.id.recurrence_property, "\\s*Weekly\\s*");

        // Opened again from its row, the task takes a monthly rule on its day, then moves to the 13th.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(
                Uri.parse(TasksContract.CONTENT_URI + "/" + row.getAsLong("_id")), "vnd.android.cursor.item/vnd.blackberry.task");
        // The existing row loads in the background, so the helper waits for the recurrence before
        // the row is used.
        details = waitForRecurrence(Robolectric.buildActivity(TaskDetailsActivity.class, edit).setup().get());
        recurrence = details.findViewById(R.id.task_detail_recurrence);
        tap(recurrence.findViewById(R.id.property_edit_layouts));
        picker = top(details).getView();
        ((Spinner) picker.findViewById(R.id.commonui_recurrence_repeat_spinner)).setSelection(2);
        // The repeat spinner's position 2, set just above, gives the monthly rule that the
        // FREQ=MONTHLY check below confirms.
        tap(picker.findViewById(R.id.commonui_recurrence_done_button));
        // The monthly rule takes its day from the current start, which is the 12th.
        assertEquals("Monthly on the 12th", text(recurrence, R.id.property_edit_recurrence_text));
        clickDate(details.findViewById(R.id.task_detail_due_date));
        // The 13th is past the 12th of this month, so the next occurrence is the 12th of the month
        // after.
        chooseDate(details, plus(tenth, 3));
        shadowOf(details).clickMenuItem(R.id.menu_save);
        Calendar nextTwelfth = plus(tenth, 2);
        nextTwelfth.add(Calendar.MONTH, 1);
        row = savedRow("Water plants", "rrule", "FREQ=MONTHLY");
        assertTrue(row.getAsString("rrule"), row.getAsString("rrule").endsWith(";BYMONTHDAY=12"));
        assertEquals(utcDay(nextTwelfth), (long) row.getAsLong("rrule_start_date"));
        assertEquals(utcDay(nextTwelfth), (long) row.getAsLong("utc_due_date"));
        listed("Water plants", R.id.recurrence_property, "Monthly on the 12th");
    }

    @Test
    public void overdueTaskReminderPickersOfferATimeStillToCome() throws Exception {
        // A due date two days back makes the new task overdue.
        Activity details = openNewTask().get();
        clickDate(details.findViewById(R.id.task_detail_due_date));
        chooseDate(details, day(-2));
        clickDate(details.findViewById(R.id.task_detail_reminder));
        DatePicker date = find(top(details).getDialog().getWindow().getDecorView(), DatePicker.class);
        // This calendar starts at local midnight of the offered day; only the hour is then taken
        // from the time picker, and the minutes stay 0.
        Calendar offered = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDayOfMonth());
        chooseDate(details, offered);
        offered.set(Calendar.HOUR_OF_DAY, find(top(details).getDialog().getWindow().getDecorView(), TimePicker.class).getHour());
        // The offered date and hour together must be later than now; the date string is the
        // failure message.
        assertTrue(offered.getTime().toString(), offered.getTimeInMillis() > System.currentTimeMillis());
    }

    /** From the launcher, through the licence gate and the list's create action, to the editor. */
    private ActivityController<TaskDetailsActivity> openNewTask() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // After idling, the pre-launch activity has started the list, whose intent is read next.
        Robolectric.buildActivity(TasksPreLaunchActivity.class, launcher).setup();
        idle();
        listController = Robolectric.buildActivity(TasksMainListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        list = listController.get();
        idle();
        // The add button starts the details activity; its intent is taken from the list's shadow
        // and used to build the editor.
        list.findViewById(R.id.base_activity_fab).performClick();
        ActivityController<TaskDetailsActivity> controller =
                Robolectric.buildActivity(TaskDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The accounts load in the background; the one chosen keeps recurrences, so the row shows.
        Spinner accounts = controller.get().findViewById(R.id.property_account_spinner);
        // Waits up to 300 rounds of 10 ms for at least two accounts to load, then selects "Device"
        // by label.
        for (int i = 0; i < 300 && accounts.getCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        for (int i = 0; i < accounts.getCount(); i++) {
            Cursor account = (Cursor) accounts.getItemAtPosition(i);
            // Matching by label, not position; if several rows matched, the last one would stay
            // selected.
            if ("Device".equals(account.getString(account.getColumnIndex("display_name")))) {
                accounts.setSelection(i);
            }
        }
        idle();
        // The recurrence row must be visible before any test taps it.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.task_detail_recurrence).getVisibility());
        return controller;
    }

    /** An existing task's row loads in the background; its recurrence comes with it. */
    private static Activity waitForRecurrence(Activity details) throws InterruptedException {
        RecurrencePropertyEditView recurrence = details.findViewById(R.id.task_detail_recurrence);
        // getRecurrence stays null until the existing row has loaded; the wait lasts at most 300
        // rounds.
        for (int i = 0; i < 300 && recurrence.getRecurrence() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, recurrence.getVisibility());
        return details;
    }

    private static void clickDate(View property) {
        // While property_view_layout shows, the property is empty and its default text opens the
        // picker; once a date is set, the date text takes the tap.
        boolean empty = property.findViewById(R.id.property_view_layout).getVisibility() == View.VISIBLE;
        tap(property.findViewById(empty ? R.id.property_edit_default_text : R.id.property_date));
    }

    /** Clicks a view the user can see and press. */
    private static void tap(View view) {
        // performClick works on hidden or disabled views too, so this assertion is what keeps the
        // tap to what a user could press.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    private static void chooseDate(Activity activity, Calendar day) {
        View dialog = top(activity).getDialog().getWindow().getDecorView();
        // Calendar.MONTH and DatePicker's month both count from 0, so the value passes through
        // unchanged.
        find(dialog, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // This dialog confirms with its own btn_ok view, unlike the time dialog, which uses the
        // AlertDialog's positive button.
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private static void chooseTime(Activity activity, int hour, int minute) {
        AlertDialog dialog = (AlertDialog) top(activity).getDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // setHour takes a 24-hour value whether or not the picker shows AM/PM.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DialogFragment top(Activity activity) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // Relies on getFragments listing fragments in the order they were added, so the last one
        // is the newest dialog.
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    /** The task's row, polled while the save runs until the column's text starts as given. */
    private ContentValues savedRow(String subject, String column, String start) throws InterruptedException {
        ContentValues values = new ContentValues();
        // values starts empty, so String.valueOf gives "null" and the loop runs; the first round
        // skips the sleep, and later rounds copy the row into the same values.
        for (int i = 0; i < 300 && !String.valueOf(values.get(column)).startsWith(start); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            idle();
            // Looks the task up by subject; only the first matching row is read, and the cursor is
            // closed each round.
            try (Cursor cursor = app.getContentResolver().query(TasksContract.CONTENT_URI, null, "subject=?", new String[] {subject}, null)) {
                if (cursor.moveToFirst()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                }
            }
        }
        // On failure, the whole row as last read is the message.
        assertTrue(values.toString(), String.valueOf(values.get(column)).startsWith(start));
        return values;
    }

    /** Polls the main list (it requeries in the background) until the task's row shows the property's text. */
    private void listed(String subject, int property, String regex) throws InterruptedException {
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(R.id.base_activity_main_content)
                .findViewById(R.id.list_entities)).getChildAt(0);
        String shown = null;
        // Each round sleeps 10 ms of real time and advances the looper by 50 ms so the list's
        // background requery can deliver.
        for (int i = 0; i < 300 && (shown == null || !shown.matches(regex)); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int row = 0; row < rows.getChildCount(); row++) {
                TextView title = rows.getChildAt(row).findViewById(R.id.text_view_subject);
                if (title != null && title.getText().toString().equals(subject)) {
                    View text = rows.getChildAt(row).findViewById(property);
                    // A hidden property counts as nothing shown, which keeps the wait going.
                    shown = text.isShown() ? text(text, R.id.property_default_text) : null;
                }
            }
        }
        assertTrue(subject + ": " + shown, shown != null && shown.matches(regex));
    }

    private static int weekdayToggle(Calendar day) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the toggles
        // in order; Wednesday, 4, picks week_day_4.
        return new int[] {R.id.commonui_recurrence_week_day_1, R.id.commonui_recurrence_week_day_2,
                R.id.commonui_recurrence_week_day_3, R.id.commonui_recurrence_week_day_4, R.id.commonui_recurrence_week_day_5,
                R.id.commonui_recurrence_week_day_6, R.id.commonui_recurrence_week_day_7}[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String weekday(Calendar day) {
        // Locale.US gives fixed English names to compare against the texts the editor shows.
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
    }

    /** The RRULE code of the day's weekday: SU, MO, ... */
    private static String code(Calendar day) {
        // The first two letters, upper-cased: "Wednesday" gives "WE".
        return weekday(day).substring(0, 2).toUpperCase(Locale.US);
    }

    private static Calendar day(int fromToday) {
        // The current instant in the default zone, which is the one set in setUp while a test
        // runs.
        Calendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private static Calendar plus(Calendar day, int days) {
        // Cloned so that the calendar passed in is left unchanged.
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DAY_OF_MONTH, days);
        return other;
    }

    /** Midnight UTC of the day's local date, as utc_due_date keeps it. */
    private static long utcDay(Calendar day) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear drops the time fields and milliseconds taken from the creation instant, so the
        // result is exactly midnight.
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the view itself if it matches, otherwise the first match in a depth-first walk,
        // or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
