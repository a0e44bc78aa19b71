/*
 * Drives the main list's navigation drawer end to end under Robolectric. Each test sets a licence
 * state, starts the app from the launcher through the pre-launch activity, then opens the drawer
 * and taps rows found by their label. Afterwards it checks the list's query, the accent-coloured
 * label, the toolbar texts or the next started intent. Row labels come from each adapter item's
 * display_name column, so a label is also a row's lookup key. Loaders and the drawer's slide only
 * move forward when the test idles the main looper and draws frames, so most steps wait through
 * await.
 */
package com.garrobex.tasks.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.data.Constants;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.list.TasksMainListActivity;
import com.garrobex.tasksnotes.ui.list.MainContentFragment;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The navigation drawer filters the list by account or tag, its side rows send their
 * intents, and its add icon ends in the account insert intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Labels of the drawer rows after the accounts and tags. A null entry is a row whose
     * display_name is null, seen before each group in these lists. A trial adds a "Subscribe" row,
     * so trial tests wait with null instead of an exact list.
     */
    private static final List<String> SIDE_ROWS = Arrays.asList(null, "Help", "Legal", "Rate this app",
            "Report a problem", "Explore other apps");

    private Application app;
    private TasksMainListActivity list;
    private ListView drawer;
    /**
     * Only a draw target for await; the pixels are never read, so one pixel is enough.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
    }

    @Test
    public void drawerFiltersTheListByAccountThenTag() throws Exception {
        // Account key 1 is what choosing "Device" selects, as the selection arguments below show.
        // The report goes to account 2, so the Device filter leaves only the milk task.
        Uri milk = insertTask("Buy milk", 1);
        Uri report = insertTask("Write report", 2);
        start(ConciergeState.PAID);
        // Expected labels for a paid start while no task has tags; the null after "All tasks" is
        // the break before the accounts group.
        List<String> rows = new ArrayList<>(Arrays.asList("All tasks", null, "Accounts", "Local tasks",
                "Basic list", "Device"));
        rows.addAll(SIDE_ROWS);
        awaitRows(rows);

        // Tags appear once tasks carry them.
        setTags(milk, "home;shop");
        setTags(report, "work");
        // Index 6 is just after "Device", so the tags group sits between the accounts and the side
        // rows. "home;shop" yields two tags, listed as home, shop, then work.
        rows.addAll(6, Arrays.asList(null, "Tags", "home", "shop", "work"));
        awaitRows(rows);
        // The list reuses a row's view only for a row of the same type: the two headers have
        // different layouts, so their types differ.
        assertNotEquals(drawer.getAdapter().getItemViewType(rows.indexOf("Accounts")),
                drawer.getAdapter().getItemViewType(rows.indexOf("Tags")));

        // The same manager object is read after each choice below, so its selection always
        // reflects the latest filter.
        TaskQueryManager query = ((MainContentFragment) list.getFragmentManager()
                .findFragmentById(R.id.base_activity_main_content)).getListController();
        choose("Device");
        // The Device row filters on accountKey with its key as the argument; that is "1", the
        // account the milk task was inserted under.
        assertEquals("(accountKey=?)", query.getSelection());
        assertArrayEquals(new String[] {"1"}, query.getSelectionArgs());
        awaitShown("Buy milk");
        assertEquals(list.getColor(R.color.tasks_accent), label("Device").getCurrentTextColor());
        // At start "All tasks" is the current choice; once Device is chosen, the accent must move
        // off it.
        assertTrue(label("All tasks").getCurrentTextColor() != list.getColor(R.color.tasks_accent));
        assertTrue(titles().contains("Device"));

        choose("work");
        // Tags are matched with REGEXP on the tags column; only the report carries "work", so it
        // alone stays listed.
        assertEquals("(tags REGEXP ?)", query.getSelection());
        awaitShown("Write report");
        assertEquals(list.getColor(R.color.tasks_accent), label("work").getCurrentTextColor());
        assertTrue(titles().contains("work"));

        choose("All tasks");
        // "All tasks" drops the selection altogether (null, not an empty clause), so both tasks
        // come back in insertion order.
        assertNull(query.getSelection());
        awaitShown("Buy milk", "Write report");
        assertTrue(titles().contains(list.getString(R.string.app_name)));
    }

    @Test
    public void sideRowsSendTheirIntents() throws Exception {
        // A trial start adds "Subscribe" among the side rows, which is why the wait below uses
        // null.
        start(ConciergeState.TRIAL);
        awaitRows(null);
        choose("Help");
        assertEquals(list.getString(R.string.help_uri), next().getDataString());
        choose("Legal");
        // "Legal" opens a dialog rather than an intent, so it is chosen once for each of its two
        // buttons; each button starts its own activity.
        legalButton(R.id.tasksnotesui_dialog_legal_osl_button);
        assertEquals("com.garrobex.common.settings.OpenSourceLicensesActivity", next().getComponent().getClassName());
        choose("Legal");
        legalButton(R.id.tasksnotesui_dialog_legal_tou_button);
        assertEquals(list.getString(R.string.commonui_tou_url), next().getDataString());
        choose("Rate this app");
        assertEquals("com.garrobex.infrastructure.about.action.SHOW_ABOUT", next().getAction());
        // This row exists only outside the paid state; here it comes from the TRIAL start.
        choose("Subscribe");
        assertEquals("com.garrobex.concierge.action.PURCHASE", next().getAction());
        choose("Report a problem");
        assertEquals("com.garrobex.infrastructure.problems.action.REPORT_PROBLEM", next().getAction());
        choose("Explore other apps");
        assertEquals("com.garrobex.intent.action.SHOW_AVAILABLE_APPS", next().getAction());
    }

    @Test
    public void addAccountEndsInTheAccountInsertIntent() throws Exception {
        start(ConciergeState.PAID);
        awaitRows(null);
        // Cancelled, the info dialog starts nothing; confirmed, it sends the insert intent.
        addAccount(DialogInterface.BUTTON_NEGATIVE);
        // start() cleared the recorded intents, so null here proves the cancel button started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        addAccount(DialogInterface.BUTTON_POSITIVE);
        Intent insert = next();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(Constants.Account.INTENT_ACCOUNT_MIME_TYPE, insert.getType());
        // Confirming also closes the drawer; the wait fails if it stays open.
        await(() -> !list.isDrawerOpen());
    }

    /** Starts from the launcher, behind the licence gate, and returns with the main list. */
    private void start(ConciergeState state) {
        // The state must be set before the pre-launch activity runs, because that activity decides
        // whether to hand on to the list.
        ConciergeTestState.setState(state);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Idling lets the pre-launch activity's posted work run; the intent it starts is then used
        // to build the main list.
        Robolectric.buildActivity(TasksPreLaunchActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<TasksMainListActivity> controller =
                Robolectric.buildActivity(TasksMainListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The first resume comes while the gate is pending; the trial's subscribe row on the next.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops intents recorded during the start, so next() in the tests sees only intents caused
        // by taps.
        shadowOf(app).clearNextStartedActivities();
        list = controller.get();
        // The lookup is scoped to the drawer body because the main content also holds a view with
        // the list_entities id (see awaitShown).
        drawer = (ListView) list.findViewById(R.id.base_activity_drawer_body).findViewById(R.id.list_entities);
    }

    /** Runs frames (the drawer slides as it draws) and background loads until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds. Each round sleeps 5 ms of real time so background loaders can
        // progress, advances the looper by one 16 ms frame, and draws the window. That gives at
        // most 8 s of looper time before the final assertion fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(condition.call());
    }

    /** Waits for the drawer's labels, in order; null waits for the side rows of the state. */
    private void awaitRows(List<String> expected) throws Exception {
        // With null only the last side row is required, since it is present in both the paid and
        // the trial drawers; a list must match in full and in order.
        await(() -> expected == null ? rows().contains("Explore other apps") : rows().equals(expected));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Each adapter item is a Cursor already moved to that row, so display_name is read
            // straight off it.
            Cursor row = (Cursor) drawer.getItemAtPosition(i);
            rows.add(row.getString(row.getColumnIndex("display_name")));
        }
        return rows;
    }

    /** Opens the drawer, taps the row, checks that the drawer keeps its rows and waits for it to close. */
    private void choose(String row) throws Exception {
        list.setDrawerOpen(true);
        await(list::isDrawerOpen);
        // These are adapter positions, while getChildAt counts only views on screen, so the first
        // visible position is subtracted; row 9 with row 2 first visible is child 7.
        int position = rows().indexOf(row);
        int count = drawer.getCount();
        drawer.performItemClick(drawer.getChildAt(position - drawer.getFirstVisiblePosition()), position,
                drawer.getItemIdAtPosition(position));
        // The tap must not reload the drawer with a different number of rows.
        assertEquals(count, drawer.getCount());
        await(() -> !list.isDrawerOpen());
    }

    private TextView label(String row) {
        // Same adapter-to-child offset as in choose; the label is only reachable while the row is
        // on screen.
        View view = drawer.getChildAt(rows().indexOf(row) - drawer.getFirstVisiblePosition());
        return (TextView) view.findViewById(R.id.account_list_item_label);
    }

    private List<String> titles() {
        // Gathers every text in the toolbar, so the check holds whichever child view shows the
        // title.
        return texts(list.findViewById(R.id.base_activity_toolbar), new ArrayList<>());
    }

    /**
     * Depth-first walk that visits a parent before its children, in child order, appending to the
     * list it is given.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private Intent next() {
        // Idling first lets a posted startActivity run before the recorded intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void legalButton(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment legal = (DialogFragment) list.getFragmentManager()
                .findFragmentByTag("main_list_activity.f_legal_info_dialog");
        legal.getDialog().findViewById(id).performClick();
    }

    private void addAccount(int button) throws Exception {
        list.setDrawerOpen(true);
        await(list::isDrawerOpen);
        // The add icon lives on the "Accounts" header row itself, so that row's view is found and
        // its add button clicked.
        drawer.getChildAt(rows().indexOf("Accounts") - drawer.getFirstVisiblePosition()).findViewById(R.id.account_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping add opens an info dialog fragment first; its AlertDialog gives access to the
        // positive and negative buttons by constant.
        DialogFragment info = (DialogFragment) list.getFragmentManager()
                .findFragmentByTag("main_list_activity.f_add_account_info_dialog");
        ((AlertDialog) info.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the main list's rows to show these subjects, in order. */
    private void awaitShown(String... subjects) throws Exception {
        // The main content's list_entities view wraps the RecyclerView as its first child.
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(R.id.base_activity_main_content)
                .findViewById(R.id.list_entities)).getChildAt(0);
        await(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Children without a subject view are skipped and are not counted.
                TextView subject = rows.getChildAt(i).findViewById(R.id.text_view_subject);
                if (subject != null) {
                    shown.add(subject.getText().toString());
                }
            }
            // Order and count must match exactly; an extra or missing row keeps the wait going.
            return shown.equals(Arrays.asList(subjects));
        });
    }

    /**
     * The returned Uri points to the new row and is later used to update that row's tags.
     */
    private Uri insertTask(String subject, long account) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("accountKey", account);
        return app.getContentResolver().insert(TasksContract.CONTENT_URI, values);
    }

    /**
     * An update on the item Uri with no selection changes only that one task.
     */
    private void setTags(Uri task, String tags) {
        ContentValues values = new ContentValues();
        values.put("tags", tags);
        app.getContentResolver().update(task, values, null, null);
    }
}
