/*
 * Drives the task details screen through the app's own entry points. Each test starts at the
 * launcher intent and reaches the main list. It then opens the details screen from the list's
 * create button or by tapping a task's row, and checks what the content provider stores after a
 * save, delete or account move. setUp sets the list and its controller, open() captures the list's
 * edit intent, and start() sets the details controller; returnResult needs open() to have run,
 * since it replays that edit intent. Background loads are awaited by bounded polling that also
 * drains the main looper.
 */
package com.garrobex.tasks.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.TasksPreLaunchActivity;
import com.garrobex.tasks.ui.list.TasksMainListActivity;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

import com.garrobex.tasksnotes.ui.util.ProfileEntry;
import com.garrobex.tasksnotes.ui.util.ProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Create, open, edit and save, delete and move a task in its details screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {
    private Application app;
    private ActivityController<TasksMainListActivity> listController;
    private TasksMainListActivity list;
    /**
     * The list's start-for-result, captured by open(); returnResult reuses its intent, so it holds
     * nothing until a row has been opened in the current test.
     */
    private ShadowActivity.IntentForResult edit;
    /**
     * Controller of the current details screen, replaced by each start();
     * editsOutliveTheScreenBeingRecreated recreates the activity through it.
     */
    private ActivityController<TaskDetailsActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
        ConciergeTestState.setState(ConciergeState.PAID);
        // From the launcher, behind the licence gate, to the main list.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(TasksPreLaunchActivity.class, launcher).setup();
        // Draining the main looper lets work posted by the pre-launch activity run before its next
        // started activity is read on the following line.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is built from the intent the pre-launch activity actually started, so it
        // carries whatever that path sets rather than a bare intent.
        listController = Robolectric.buildActivity(TasksMainListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        list = listController.get();
        // Idled once more so the list's first posted work has run before any test body touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the list's loaders, so that a reload still running delivers nothing into the next test. */
    @After
    public void tearDown() {
        listController.pause().stop().destroy();
    }

    @Test
    public void createButtonOpensANewTaskTitledWithTheSearchAndSavesIt() {
        // Key-down events for M, I, L, K typed on the list open its search with "milk"; the create
        // button then carries that text, with its first letter capitalised, as "Milk" in the
        // values extra.
        for (int key : new int[] {KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_K}) {
            list.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // The fab starts an insert intent with no component; its action, MIME type and
        // ContentValues extra are checked before start() resolves it through the manifest.
        list.findViewById(R.id.base_activity_fab).performClick();
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, create.getAction());
        assertEquals(TasksContract.CONTENT_TYPE, create.getType());
        ContentValues values = create.getParcelableExtra("com.garrobex.task.extra.VALUES");
        assertEquals("Milk", values.getAsString("subject"));
        // Started with forResult false, so no calling activity or package is set, unlike a task
        // opened from a row.
        TaskDetailsActivity details = start(create, false);
        EditText subject = details.findViewById(R.id.task_detail_subject);
        assertEquals("Milk", subject.getText().toString());
        // A new task puts the keyboard on its title.
        assertTrue(subject.hasFocus());
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Appending keeps the prefilled "Milk", so the saved subject must read "Milk and bread".
        subject.append(" and bread");
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_save));
        // Save posts its work to the main looper; idling runs it before the toast and the provider
        // row are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Not started for a result, the details screen shows the saved message itself.
        assertEquals(app.getString(R.string.task_saved), ShadowToast.getTextOfLatestToast());
        // The first row of the whole table is taken as the new task, which holds because this test
        // inserts nothing else.
        try (Cursor row = query(TasksContract.CONTENT_URI)) {
            assertTrue(row.moveToFirst());
            assertEquals("Milk and bread", string(row, "subject"));
            // A new task goes to the drawer's account (one an earlier test in this process chose), else to
            // the account added last.
            ProfileEntry chosen = ProfileManager.getInstance().getCurrentProfile();
            // Worked case: with no current profile, or one whose id is 0 or less, the expected
            // accountKey is 2; otherwise it is the chosen profile's id.
            assertEquals(chosen != null && chosen.id > 0 ? chosen.id : 2, row.getLong(row.getColumnIndexOrThrow("accountKey")));
        }
        // row() polls the list and fails after its bound, so this also checks that the list picks
        // up a save made without a result.
        row("Milk and bread");
    }

    @Test
    public void openedTaskIsEditedAndSavedAndTheListShowsTheSavedMessage() {
        // Account 1, tags "home", no recurrence, and the HTML body that insert() always writes.
        Uri uri = insert("Buy milk", "home", null);
        TaskDetailsActivity details = open(uri);
        EditText subject = details.findViewById(R.id.task_detail_subject);
        assertEquals("Buy milk", subject.getText().toString());
        // The account keeps rich text: the body is shown as HTML with its format toolbar.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.task_detail_body)).getLastLoadDataWithBaseURL().data.contains("<b>two</b>"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rtfToolbar).getVisibility());
        subject.setText("Buy oat milk");
        ((CheckBox) details.findViewById(R.id.task_detail_complete)).setChecked(true);
        ((Spinner) details.findViewById(R.id.property_importance)).setSelection(0);
        TextView tags = ((TagsProperty) details.findViewById(R.id.task_detail_tags)).getTextView();
        tags.append("errand, ");
        // Typed key by key, the space after the separator makes no tag; the letters slipped in
        // between stay where the cursor is.
        for (char c : "uent".toCharArray()) {
            tags.append(String.valueOf(c));
        }
        // Three from the end is just before "ent" of "uent", so inserting "r" and then "g" at the
        // cursor spells "urgent"; the stored tags prove the second insert landed after the first.
        Selection.setSelection((Editable) tags.getText(), tags.length() - 3);
        for (char c : "rg".toCharArray()) {
            ((Editable) tags.getText()).insert(tags.getSelectionStart(), String.valueOf(c));
        }
        // The cursor goes back to the end so the separator lands after "urgent" and closes that
        // tag.
        Selection.setSelection((Editable) tags.getText(), tags.length());
        for (char c : ", ".toCharArray()) {
            tags.append(String.valueOf(c));
        }
        // Lets any work posted by the text changes run before save reads the tags.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the details screen's result code and intent to the list under the original edit
        // intent; here the toast is read only after the list has the result, since this screen was
        // started for result.
        returnResult(details);
        assertEquals(app.getString(R.string.task_saved), ShadowToast.getTextOfLatestToast());
        try (Cursor row = query(uri)) {
            assertTrue(row.moveToFirst());
            assertEquals("Buy oat milk", string(row, "subject"));
            assertEquals("1", string(row, "complete"));
            assertEquals("2", string(row, "importance"));
            // The existing "home" comes first, followed by the two typed tags in order, joined by
            // ";".
            assertEquals("home;errand;urgent", string(row, "tags"));
            // The body is saved unchanged even though the screen only showed it through the
            // WebView.
            assertEquals("<b>two</b> litres", string(row, "body"));
        }
        // The list shows the saved subject, completion and priority.
        View row = row("Buy oat milk");
        assertTrue(((CheckBox) row.findViewById(R.id.check_box_complete)).isChecked());
        assertTrue(row.findViewById(R.id.high_priority_property).isShown());
    }

    @Test
    public void editsOutliveTheScreenBeingRecreated() {
        Uri uri = insert("Buy milk", "home", null);
        open(uri);
        ((TagsProperty) controller.get().findViewById(R.id.task_detail_tags)).getTextView().append("errand, ");
        // recreate() destroys the activity and builds a new one on the same controller, so
        // controller.get() now returns the new screen.
        TaskDetailsActivity details = controller.recreate().get();
        // The new instance reloads in the background; idling lets that reach the WebView before
        // its content is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) details.findViewById(R.id.task_detail_body)).getLastLoadDataWithBaseURL().data.contains("<b>two</b>"));
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor row = query(uri)) {
            assertTrue(row.moveToFirst());
            // The tag typed before the recreate is stored after the existing "home".
            assertEquals("home;errand", string(row, "tags"));
            assertEquals("<b>two</b> litres", string(row, "body"));
        }
    }

    @Test
    public void deletedTaskGoesBackToTheListWhichUndoesOrCommitsTheDelete() {
        // No tags and no rrule, so delete needs no choice of occurrences.
        Uri plain = insert("Buy milk", null, null);
        TaskDetailsActivity details = open(plain);
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_delete));
        // The screen is finishing right after the menu item, with no confirmation dialog for a
        // task that does not recur.
        assertTrue(details.isFinishing());
        returnResult(details);
        // Half a second lets the list show its undo snackbar before its button is searched for by
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // button() returns null when no Button in the decor tree has the undo text, and the click
        // then throws.
        button(list.getWindow().getDecorView(), app.getString(R.string.tasksnotesui_undo)).performClick();
        // Five seconds is long enough for a pending delete to have run, so the row still existing
        // shows the undo cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(exists(plain));

        // A recurring task asks which occurrences go; the snackbar then runs out and the delete is made.
        Uri recurring = insert("Water plants", null, "FREQ=DAILY");
        // The trigger must be in place before the delete starts, because the row it marks is gone
        // by the time the check runs.
        SQLiteDatabase db = watchDeadRows();
        details = open(recurring);
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_delete));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second option; the result extra asserted below shows it asks for all
        // instances.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("key_extra_delete_all_instances", false));
        returnResult(details);
        // Nothing is marked yet: while the list's snackbar waits, the series is still live.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "dead"));
        // Six seconds lets the snackbar run out, so the list commits the delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // All occurrences: the series is marked dead before its row goes.
        assertEquals(ContentUris.parseId(recurring), DatabaseUtils.longForQuery(db, "SELECT id FROM dead", null));
        assertFalse(exists(recurring));
        // The plain task's earlier undo still holds after the second delete is committed.
        assertTrue(exists(plain));
    }

    @Test
    public void movingToAnAccountThatKeepsLessAsksAndMovesTheTask() {
        // A monthly series with a tag, so moving it has something to drop.
        Uri uri = insert("Pay rent", "home", "FREQ=MONTHLY");
        SQLiteDatabase db = watchDeadRows();
        TaskDetailsActivity details = open(uri);
        // Position 1 is "Basic list", after the local tasks row: plain tasks only.
        ((Spinner) details.findViewById(R.id.property_account_spinner)).setSelection(1);
        // The spinner's selection is handled through the main looper, and idling lets the
        // confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.account_switch_dialog_drop_recurrence_rte_and_tags),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the move is accepted, the tags field is hidden for the new account.
        assertEquals(View.GONE, details.findViewById(R.id.task_detail_tags).getVisibility());
        assertTrue(shadowOf(details).clickMenuItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();
        // The old row ends its series and goes; the task is written again in the new account.
        assertEquals(ContentUris.parseId(uri), DatabaseUtils.longForQuery(db, "SELECT id FROM dead", null));
        assertFalse(exists(uri));
        try (Cursor row = query(TasksContract.CONTENT_URI)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pay rent", string(row, "subject"));
            // The task is written again under accountKey 2.
            assertEquals(2, row.getLong(row.getColumnIndexOrThrow("accountKey")));
            assertNull(string(row, "tags"));
            assertNull(string(row, "rrule"));
            // The stored body "<b>two</b> litres" comes back as "two litres": the markup is
            // dropped and the text kept.
            assertEquals("two litres", string(row, "body"));
        }
    }

    /** A task of the first account, with an HTML body. */
    private Uri insert(String subject, String tags, String rrule) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("accountKey", 1);
        values.put("mailboxKey", 1);
        values.put("body", "<b>two</b> litres");
        values.put("body_type", 2);
        values.put("tags", tags);
        if (rrule != null) {
            // Whole-day rounding: dividing by the milliseconds in a day and multiplying back drops
            // the time of day, giving UTC midnight of the current UTC date; the series start and
            // the due day both use it.
            long today = System.currentTimeMillis() / 86400000L * 86400000L;
            values.put("rrule", rrule);
            values.put("rrule_start_date", today);
            values.put("utc_due_date", today);
        }
        // The returned row URI is what open(), exists() and ContentUris.parseId work from.
        return app.getContentResolver().insert(TasksContract.CONTENT_URI, values);
    }

    /** Records the rows that get marked dead, so that the mark shows after the row is deleted. */
    private SQLiteDatabase watchDeadRows() {
        // Opens the provider's database file directly; flag 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("infrastructure.db").getPath(), null, 0);
        // Creating the table a second time would throw, so a test can call this only once.
        db.execSQL("CREATE TABLE dead (id INTEGER)");
        // Fires only when dead_occur is updated to a true value, and copies the row's id into a
        // separate table that outlives the row's deletion.
        db.execSQL("CREATE TRIGGER mark AFTER UPDATE OF dead_occur ON tasks WHEN new.dead_occur"
                + " BEGIN INSERT INTO dead VALUES (old._id); END");
        return db;
    }

    /** Opens the task by a tap on its row of the main list. */
    private TaskDetailsActivity open(Uri uri) {
        String subject;
        // The subject is read back from the provider so the matching list row can be found by its
        // text.
        try (Cursor row = query(uri)) {
            assertTrue(row.moveToFirst());
            subject = string(row, "subject");
        }
        View row = row(subject);
        // DOWN and UP share one timestamp at x 100 and the row's vertical centre, and they go to
        // the row's parent, so the list sees a tap and not a long press.
        long t = SystemClock.uptimeMillis();
        float y = row.getY() + row.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Kept in the field so returnResult can later answer this exact request.
        edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(uri, edit.intent.getData());
        return start(edit.intent, true);
    }

    /** Starts the activity that the intent reaches through the manifest, above the list. */
    private TaskDetailsActivity start(Intent intent, boolean forResult) {
        // Resolving through the manifest makes the test fail if the intent stops reaching
        // TaskDetailsActivity; the activity is then built explicitly.
        ComponentName target = app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
        assertEquals(TaskDetailsActivity.class.getName(), target.getClassName());
        // The controller gets a copy of the intent, so it never shares the instance kept in edit.
        controller = Robolectric.buildActivity(TaskDetailsActivity.class, new Intent(intent));
        // The shadow flags are set before setup(), so they already hold in the first lifecycle
        // calls.
        shadowOf(controller.get()).setIsTaskRoot(false);
        if (forResult) {
            // Only a screen opened from a row has a calling activity; the create path leaves it
            // unset.
            shadowOf(controller.get()).setCallingActivity(list.getComponentName());
            shadowOf(controller.get()).setCallingPackage(app.getPackageName());
        }
        controller.setup();
        // The row and the accounts load on background threads.
        TaskDetailsActivity details = controller.get();
        Spinner accounts = details.findViewById(R.id.property_account_spinner);
        EditText subject = details.findViewById(R.id.task_detail_subject);
        boolean loadsRow = Intent.ACTION_EDIT.equals(intent.getAction());
        // Up to 500 rounds of a 10 ms sleep plus looper idling, until the account spinner has
        // entries and, for an edit, the subject has text; an insert waits only for accounts. On
        // timeout it returns without failing, and the caller's asserts report it.
        for (int i = 0; i < 500 && (accounts.getCount() == 0 || loadsRow && subject.length() == 0); i++) {
            sleep();
        }
        return details;
    }

    /** Polls the main list (it loads in the background) until the task's row is shown. */
    private View row(String subject) {
        // The first child of the list container is the view that holds the task rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.base_activity_main_content)
                .findViewById(R.id.list_entities)).getChildAt(0);
        // At most 300 rounds, each a real 10 ms sleep plus 50 ms of main-looper time.
        for (int i = 0; i < 300; i++) {
            for (int r = 0; r < rows.getChildCount(); r++) {
                // Section header rows have no subject view, so their lookup is null and they are
                // skipped.
                TextView text = rows.getChildAt(r).findViewById(R.id.text_view_subject);
                if (text != null && text.getText().toString().equals(subject)) {
                    return rows.getChildAt(r);
                }
            }
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError(subject + " not on the list");
    }

    private void returnResult(TaskDetailsActivity details) {
        // The result is sent back under edit.intent, so open() must have run in the same test.
        shadowOf(list).receiveResult(edit.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor query(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    private boolean exists(Uri uri) {
        try (Cursor row = query(uri)) {
            // True when the row's URI still yields a row, false once it is deleted.
            return row.moveToFirst();
        }
    }

    private static String string(Cursor row, String column) {
        return row.getString(row.getColumnIndexOrThrow(column));
    }

    private static Button button(View view, String text) {
        // A depth-first search of the view tree that returns the first Button with exactly this
        // text in child order, or null.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            // A real sleep gives background threads time to finish, and the idle that follows runs
            // whatever they posted to the main looper.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Interruption is turned into a test failure instead of a checked exception for the
            // callers.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
