/*
 * Checks the main task list from a launcher start: sections, row texts and styles, sort orders,
 * search, completion, deletes with undo, and reloads on broadcasts. Tasks go in through the
 * content provider, or straight into its database when a test needs no change notification. rows()
 * flattens each RecyclerView child to "# header" or its visible texts joined by "|", and stored()
 * reads back what the provider keeps. Loads run on background threads, so every check goes through
 * await(), a bounded poll. The tall screen qualifier keeps every row laid out as a child of the
 * RecyclerView.
 */
package com.garrobex.tasks.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.TasksPreLaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The main task list, from the start, over the infrastructure stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainListTest {
    /**
     * One day in milliseconds, used to offset due dates from utcToday().
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private TasksMainListActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
        ConciergeTestState.setState(ConciergeState.PAID);
    }

    /** Today as the provider keeps due days: UTC midnight of the local date. */
    private static long utcToday() {
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // The local year, month and day are set on a cleared UTC calendar, so the result is UTC
        // midnight of the local date, which can differ from the current UTC date near midnight.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        return utc.getTimeInMillis();
    }

    private long insert(String subject, Object... columns) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("accountKey", 1);
        // Columns come as name and value pairs, each value stored as its string; insert("x",
        // "importance", 2) puts "2". A later "accountKey" pair overrides the default 1, and an odd
        // count throws on the last name.
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        return ContentUris.parseId(app.getContentResolver().insert(TasksContract.CONTENT_URI, values));
    }

    /** The provider's tasks by id, completed ones marked with "*". */
    private List<String> stored() {
        List<String> tasks = new ArrayList<>();
        // Ordering by _id gives insertion order, so expectations list tasks in the order they were
        // inserted.
        try (Cursor c = app.getContentResolver().query(TasksContract.CONTENT_URI,
                new String[] {"subject", "complete"}, null, null, "_id")) {
            while (c.moveToNext()) {
                tasks.add(c.getString(0) + (c.getInt(1) != 0 ? "*" : ""));
            }
        }
        return tasks;
    }

    /** The launcher, behind the licence gate, hands on to the main list. */
    private void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(TasksPreLaunchActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        open(shadowOf(app).getNextStartedActivity());
    }

    private void open(Intent intent) throws Exception {
        list = Robolectric.buildActivity(TasksMainListActivity.class, intent).setup().get();
        // The first load is over when either a row or the empty message is visible.
        await(() -> !rows().isEmpty() || emptyText() != null);
    }

    /** Loads and the completion toggle run on background threads: poll, bounded. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of a 10 ms real sleep and 50 ms of looper time; the final assert
        // checks the condition once more, so a timeout fails here.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    private void awaitRows(String... rows) throws Exception {
        await(() -> rows().equals(Arrays.asList(rows)));
    }

    private RecyclerView recycler() {
        View content = list.findViewById(R.id.base_activity_main_content);
        // The list container's first child is the RecyclerView of tasks and headers.
        return (RecyclerView) ((ViewGroup) content.findViewById(R.id.list_entities)).getChildAt(0);
    }

    /** Each row shown: "# title" for a section header, else the row's visible texts. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler().getChildCount(); i++) {
            View row = recycler().getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // Only section headers have the title view.
            rows.add(title != null ? "# " + title.getText() : String.join("|", texts(row)));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts only when shown and non-empty, and a group is walked only when it is
        // itself VISIBLE. Buttons are TextViews, so the snackbar's "Undo" is included.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private String emptyText() {
        TextView empty = list.findViewById(com.garrobex.tasksnotes.ui.R.id.no_content_text_view);
        // The parent's visibility decides, so null means the list has content.
        return ((View) empty.getParent()).getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    private View row(String subject) {
        for (int i = 0; i < recycler().getChildCount(); i++) {
            TextView text = recycler().getChildAt(i).findViewById(R.id.text_view_subject);
            if (text != null && text.getText().toString().equals(subject)) {
                return recycler().getChildAt(i);
            }
        }
        throw new AssertionError("no row " + subject);
    }

    private List<String> snackbar() {
        return texts(list.findViewById(R.id.base_activity_snackbar));
    }

    /** Taps the snackbar's Undo, or lets its time run out. */
    private void endSnackbar(boolean undo) {
        ViewGroup alert = (ViewGroup) ((ViewGroup) list.findViewById(R.id.base_activity_snackbar)).getChildAt(0);
        // Every TextView child of the snackbar is clicked, so the undo action is reached without
        // knowing its index.
        for (int i = 0; undo && i < alert.getChildCount(); i++) {
            if (alert.getChildAt(i) instanceof TextView) {
                alert.getChildAt(i).performClick();
            }
        }
        // 300 ms lets the undo settle, and 5000 ms lets the snackbar time out and commit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(undo ? 300 : 5000));
    }

    private void awaitSnackbar(String message) throws Exception {
        // Undo comes before the message, in the order texts() reads the view tree.
        await(() -> snackbar().equals(Arrays.asList("Undo", message)));
    }

    private static void touch(View view, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // Five x values give DOWN, three MOVEs and UP at 10 ms steps, which is a swipe; two
            // values give DOWN and UP, a tap, all at the view's vertical middle.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], view.getHeight() / 2f, 0));
        }
    }

    /** A press on the list over the row, held for the given time (a long press from 500 ms). */
    private void press(View row, long millis) {
        long t = SystemClock.uptimeMillis();
        float y = row.getY() + row.getHeight() / 2f;
        // The long-press callback can fire only while the main looper runs between DOWN and UP;
        // with 0 ms the press is a plain tap.
        recycler().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        recycler().dispatchTouchEvent(MotionEvent.obtain(t, t + millis + 10, MotionEvent.ACTION_UP, 100, y, 0));
    }

    private static int drawerRow(ListView drawer, String name) {
        for (int i = 0; i < drawer.getCount(); i++) {
            Cursor row = (Cursor) drawer.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndex("display_name")))) {
                return i;
            }
        }
        // -1 means no drawer entry has that display name yet.
        return -1;
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Only lowercase a to z map onto key codes by offset from KEYCODE_A.
            int key = KeyEvent.KEYCODE_A + c - 'a';
            list.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    private void menu(int id) {
        // Rebuilding the menu and idling lets item visibility follow the current state before the
        // click.
        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).clickMenuItem(id);
    }

    @Test
    public void showsTasksWithTheirTextsInSections() throws Exception {
        start();
        assertEquals("No tasks", emptyText());

        long today = utcToday();
        insert("Pay rent", "utc_due_date", today - 3 * DAY, "importance", 2);
        insert("Buy milk", "utc_due_date", today + DAY, "importance", 0, "accountKey", 2,
                "reminder_set", 1, "reminder_date", System.currentTimeMillis() + 2 * DAY);
        insert("Water plants", "rrule", "FREQ=WEEKLY;BYDAY=MO", "rrule_start_date", today);
        insert("Call mum", "complete", 1, "utc_due_date", today);
        String reminder = android.text.format.DateFormat.format("EEEE", System.currentTimeMillis() + 2 * DAY).toString();
        // Eight rows means four section headers and four tasks.
        await(() -> rows().size() == 8);
        List<String> rows = rows();
        // The reminder text begins with its weekday; the rest depends on the time of day, so the
        // row is cut down to its subject before the whole list is compared.
        assertTrue(rows.get(5), rows.get(5).startsWith("Buy milk|Tomorrow|" + reminder + " "));
        rows.set(5, "Buy milk");
        assertEquals(Arrays.asList("# Overdue", "Pay rent|3 days overdue", "# Today", "Call mum", "# Tomorrow",
                "Buy milk", "# No due date", "Water plants|Weekly on Monday"), rows);
        assertEquals(null, emptyText());

        View done = row("Call mum");
        TextView subject = done.findViewById(R.id.text_view_subject);
        assertTrue((subject.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(((CheckBox) done.findViewById(R.id.check_box_complete)).isChecked());
        subject = row("Pay rent").findViewById(R.id.text_view_subject);
        assertEquals(0, subject.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue(row("Pay rent").findViewById(R.id.high_priority_property).isShown());
        assertFalse(row("Pay rent").findViewById(R.id.low_priority_property).isShown());
        assertTrue(row("Buy milk").findViewById(R.id.low_priority_property).isShown());
        // Light rows under the light theme (the dark one is the default profile).
        View item = row("Pay rent").findViewById(R.id.task_list_item);
        // The row background's current state is read as a GradientDrawable and must be white.
        assertEquals(Color.WHITE, ((GradientDrawable) item.getBackground().getCurrent()).getColor().getDefaultColor());
        // The stripe takes the colour of the row's account.
        await(() -> ((ColorDrawable) row("Buy milk").findViewById(R.id.view_account_stripe).getBackground()).getColor() == 0xFFF4511E);
        assertEquals(0xFF1E88E5, ((ColorDrawable) row("Pay rent").findViewById(R.id.view_account_stripe).getBackground()).getColor());
    }

    @Test
    public void eachSortOrderReordersTheListAndIsKept() throws Exception {
        long today = utcToday();
        // All creation dates fall on the same day, so sorting by creation puts every row under one
        // date header.
        insert("banana", "utc_due_date", today + DAY, "importance", 0, "creation_date", today + 3000);
        insert("Apple", "creation_date", today + 1000);
        insert("cherry", "utc_due_date", today, "importance", 2, "creation_date", today + 2000);
        start();
        awaitRows("# Today", "cherry|Today", "# Tomorrow", "banana|Tomorrow", "# No due date", "Apple");
        Spinner spinner = list.getSupportActionBar().getCustomView().findViewById(R.id.sort_options_spinner);
        String created = java.text.DateFormat.getDateInstance().format(new java.util.Date(today));
        spinner.setSelection(0);
        // Newest creation first: banana at +3000, cherry at +2000, then Apple at +1000.
        awaitRows("# " + created, "banana|Tomorrow", "cherry|Today", "Apple");
        spinner.setSelection(2);
        // Letters group case-insensitively, so "Apple", "banana" and "cherry" fall under A, B and
        // C.
        awaitRows("# A", "Apple", "# B", "banana|Tomorrow", "# C", "cherry|Today");
        spinner.setSelection(3);
        // Importance 2 is high, 0 is low, and Apple, with none set, is normal.
        awaitRows("# High priority", "cherry|Today", "# Normal priority", "Apple", "# Low priority", "banana|Tomorrow");
        // Position 3 is stored under the key "sort_order_selected" as "priority".
        assertEquals("priority", PreferenceManager.getDefaultSharedPreferences(app).getString("sort_order_selected", null));

        // A new start keeps the order.
        list.finish();
        start();
        awaitRows("# High priority", "cherry|Today", "# Normal priority", "Apple", "# Low priority", "banana|Tomorrow");
        spinner = list.getSupportActionBar().getCustomView().findViewById(R.id.sort_options_spinner);
        assertEquals("Priority", spinner.getSelectedItem().toString());
    }

    @Test
    public void searchNarrowsAndHighlights() throws Exception {
        insert("Buy milk");
        insert("Call mum");
        insert("Milk the cow");
        insert("Tip 15%");
        start();
        // Typing on the list opens the search.
        type("mil");
        awaitRows("# No due date", "Buy milk", "Milk the cow");
        Spanned subject = (Spanned) ((TextView) row("Buy milk").findViewById(R.id.text_view_subject)).getText();
        CharacterStyle[] spans = subject.getSpans(0, subject.length(), CharacterStyle.class);
        // The single span covers exactly the matched "mil" inside "Buy milk".
        assertEquals(1, spans.length);
        assertEquals("mil", subject.subSequence(subject.getSpanStart(spans[0]), subject.getSpanEnd(spans[0])).toString());
        // "milx" matches no task, which shows the no-match message.
        type("x");
        await(() -> "No matching tasks".equals(emptyText()));
        // With an account chosen in the drawer, the message names it.
        ListView drawer = list.findViewById(R.id.base_activity_drawer_body).findViewById(R.id.list_entities);
        await(() -> drawerRow(drawer, "Device") >= 0);
        int device = drawerRow(drawer, "Device");
        // The clicked child index is shifted by the first visible position, because getChildAt
        // counts only on-screen rows.
        drawer.performItemClick(drawer.getChildAt(device - drawer.getFirstVisiblePosition()), device,
                drawer.getItemIdAtPosition(device));
        type("z");
        await(() -> "No tasks in Device".equals(emptyText()));

        // The filter intent opens the list already searched, its text decoded once.
        for (String[] search : new String[][] {{"mum", "Call mum"}, {"15%25", "Tip 15%"}}) {
            list.finish();
            // The search text is the last path segment; "15%25" must be decoded once to "15%" to
            // match "Tip 15%".
            Intent filter = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.garrobex.provider/listitems/filter/" + search[0]));
            filter.setComponent(filter.resolveActivity(app.getPackageManager()));
            open(filter);
            awaitRows("# No due date", search[1]);
        }
    }

    @Test
    public void deleteCompletedWithUndoThenCompleteHideAndShow() throws Exception {
        insert("Buy milk");
        insert("Call mum", "complete", 1);
        start();
        // Delete completed hides them behind the undo snackbar; undo brings them back.
        menu(R.id.menu_delete_completed);
        awaitSnackbar("Completed tasks deleted");
        awaitRows("# No due date", "Buy milk");
        endSnackbar(true);
        awaitRows("# No due date", "Buy milk", "Call mum");
        // After undo the provider still holds both tasks, the completed one marked "*".
        assertEquals(Arrays.asList("Buy milk", "Call mum*"), stored());
        // Without undo they go from the provider.
        menu(R.id.menu_delete_completed);
        awaitSnackbar("Completed tasks deleted");
        endSnackbar(false);
        awaitRows("# No due date", "Buy milk");
        // Once the snackbar runs out, the completed task is gone from the provider.
        assertEquals(Arrays.asList("Buy milk"), stored());

        // The row's checkbox marks the task complete.
        touch(row("Buy milk").findViewById(R.id.checkbox_container), 5, 5);
        await(() -> stored().equals(Arrays.asList("Buy milk*")));
        await(() -> (((TextView) row("Buy milk").findViewById(R.id.text_view_subject)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Hide completed, kept in the preference and over a new start; then show them again.
        menu(R.id.menu_hide_completed);
        await(() -> "No tasks".equals(emptyText()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hide_completed", false));
        list.finish();
        start();
        // No wait is needed here, since start() already waits for the first load, which must show
        // the empty message.
        assertEquals("No tasks", emptyText());
        // Two rounds check that the show and hide items keep alternating, not only switching once.
        for (int i = 0; i < 2; i++) {
            menu(R.id.menu_show_completed);
            awaitRows("# No due date", "Buy milk");
            menu(R.id.menu_hide_completed);
            awaitRows();
        }
        menu(R.id.menu_show_completed);
        awaitRows("# No due date", "Buy milk");
        // Not complete again: no completed row is left, so the item is greyed and deletes nothing.
        touch(row("Buy milk").findViewById(R.id.checkbox_container), 5, 5);
        await(() -> stored().equals(Arrays.asList("Buy milk")));
        await(() -> (((TextView) row("Buy milk").findViewById(R.id.text_view_subject)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) == 0);
        menu(R.id.menu_delete_completed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With no completed task, the item posts no snackbar even after 300 ms.
        assertEquals(Arrays.asList(), snackbar());
    }

    @Test
    public void swipeAndMultiSelectDeleteWithUndo() throws Exception {
        insert("Buy milk");
        insert("Call mum");
        insert("Pay rent");
        start();
        // A swipe to the end deletes the row behind the undo snackbar.
        touch(row("Buy milk"), 50, 100, 150, 200, 250);
        awaitSnackbar("\"Buy milk\" deleted");
        awaitRows("# No due date", "Call mum", "Pay rent");
        endSnackbar(true);
        awaitRows("# No due date", "Buy milk", "Call mum", "Pay rent");
        touch(row("Buy milk"), 50, 100, 150, 200, 250);
        awaitSnackbar("\"Buy milk\" deleted");
        endSnackbar(false);
        await(() -> stored().equals(Arrays.asList("Call mum", "Pay rent")));

        // A long press starts the selection; the contextual bar's delete removes the checked rows.
        press(row("Call mum"), 1000);
        press(row("Pay rent"), 0);
        // The contextual bar belongs to the window decor, not to the list content.
        View delete = list.getWindow().getDecorView().findViewById(com.garrobex.tasksnotes.ui.R.id.menu_delete);
        delete.performClick();
        awaitSnackbar("2 items deleted");
        // No rows at all, not even a header, while both deletes wait behind the snackbar.
        awaitRows();
        endSnackbar(true);
        awaitRows("# No due date", "Call mum", "Pay rent");
        assertEquals(Arrays.asList("Call mum", "Pay rent"), stored());
    }

    @Test
    public void recurringDeleteAsksThisOrAll() throws Exception {
        long today = utcToday();
        long water = insert("Water plants", "rrule", "FREQ=WEEKLY;BYDAY=MO", "rrule_start_date", today, "utc_due_date", today);
        insert("Feed cat", "rrule", "FREQ=DAILY", "rrule_start_date", today, "utc_due_date", today);
        start();
        // The series' end mark is read when the provider tells of each change.
        List<Integer> marks = new ArrayList<>();
        // The observer runs on each provider change notification and records Water plants'
        // dead_occur, or -1 once its row is gone.
        app.getContentResolver().registerContentObserver(TasksContract.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                try (Cursor c = app.getContentResolver().query(TasksContract.CONTENT_URI,
                        new String[] {"dead_occur"}, "_id=?", new String[] {String.valueOf(water)}, null)) {
                    marks.add(c.moveToNext() ? c.getInt(0) : -1);
                }
            }
        });
        // Feed cat takes option 0 ("This occurrence") and Water plants option 1 ("All
        // occurrences").
        for (String[] choice : new String[][] {{"Feed cat", "0"}, {"Water plants", "1"}}) {
            touch(row(choice[0]), 50, 100, 150, 200, 250);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(Arrays.asList("Delete recurring task", "This occurrence", "All occurrences", "Cancel", "Delete"),
                    texts(dialog.getWindow().getDecorView()));
            int option = Integer.parseInt(choice[1]);
            ListView options = dialog.getListView();
            options.performItemClick(options.getChildAt(option), option, option);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitSnackbar("\"" + choice[0] + "\" deleted");
            endSnackbar(false);
        }
        await(() -> stored().isEmpty());
        // "This occurrence" leaves the series live; "all occurrences" ends it before the delete.
        assertEquals(Arrays.asList(0, 1, -1), marks);
    }

    /** The folder-permission and cross-profile broadcasts reload the open list. */
    @Test
    public void folderAndProfileBroadcastsReloadTheOpenList() throws Exception {
        insert("Renew car insurance");
        start();
        String[] actions = {"com.garrobex.folder.FOLDER_PERMISSIONS_CHANGED", "com.garrobex.hybridagent.CROSS_PROFILE_STATE_CHANGED"};
        // The write goes straight into the provider's database file, so no change notification
        // reaches the list.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("infrastructure.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            for (String action : actions) {
                // Changed behind the provider's back: no URI of the list is notified.
                String subject = "Task before " + action;
                db.execSQL("INSERT INTO tasks (subject, accountKey, creation_date) VALUES (?, 1, ?)",
                        new Object[] {subject, System.currentTimeMillis()});
                // A second of looper time shows that nothing reloads on its own.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertFalse(rows().contains(subject));
                // setPackage limits delivery to this app's receivers.
                app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
                // Only the broadcast can bring the new row onto the list.
                await(() -> rows().contains(subject));
            }
        }
    }
}
