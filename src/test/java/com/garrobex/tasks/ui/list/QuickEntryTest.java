/*
 * Tests the main task list's quick-entry bar under Robolectric. setUp launches the pre-launch
 * activity and builds the main list from the intent that activity started. Each test taps the bar,
 * builds the popup editor from the for-result intent the list recorded, acts on it, and hands the
 * popup's result back to the list through closed. Saved tasks are checked in the content provider,
 * ordered by _id, and in the list's attached rows. The main looper is idled after each step so
 * that posted work has run before any assertion.
 */
package com.garrobex.tasks.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.details.TaskDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quick entry bar of the main list opens the popup editor, which saves, cancels or opens the details. */
@RunWith(RobolectricTestRunner.class)
public class QuickEntryTest {
    /**
     * Shared by the tests for resources, the package manager and content-resolver queries against
     * the tasks provider.
     */
    private Application app;
    private TasksMainListActivity list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfrastructureSetup.install();
        // Set before any activity is built, so every screen launched below starts with the PAID
        // state.
        ConciergeTestState.setState(ConciergeState.PAID);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(com.garrobex.tasks.ui.TasksPreLaunchActivity.class, launcher).setup();
        idle();
        list = Robolectric.buildActivity(TasksMainListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including work that activities post during
        // setup or after clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bar and opens the popup that it asks for. */
    private TasksPopupEditorActivity tapBar() {
        list.findViewById(R.id.tasks_quick_entry).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The popup must be requested with request code 1; the list's result handling is reached
        // through that code.
        assertEquals(1, request.requestCode);
        // Robolectric does not launch the requested activity, so the popup is built by hand from
        // the same intent.
        TasksPopupEditorActivity popup = Robolectric.buildActivity(TasksPopupEditorActivity.class, request.intent).setup().get();
        idle();
        return popup;
    }

    /** Checks that the popup closed with {@code resultCode} and hands its result back to the list. */
    private void closed(TasksPopupEditorActivity popup, int resultCode) {
        idle();
        assertTrue(popup.isFinishing());
        assertEquals(resultCode, shadowOf(popup).getResultCode());
        // Robolectric matches the popup's intent against the recorded request, so the list's
        // onActivityResult runs with request code 1.
        shadowOf(list).receiveResult(popup.getIntent(), resultCode, shadowOf(popup).getResultIntent());
        idle();
    }

    private List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        // Sorting by _id gives insertion order, so the expected lists can be compared in the order
        // the tasks were saved; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(TasksContract.CONTENT_URI, new String[] {"subject"}, null, null, "_id")) {
            while (c.moveToNext()) {
                subjects.add(c.getString(0));
            }
        }
        return subjects;
    }

    /** The subjects on the main list's rows. */
    private List<String> listed() {
        // The RecyclerView is taken to be the first child of the list_entities container; only
        // rows currently attached to it are read.
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(R.id.base_activity_main_content)
                .findViewById(R.id.list_entities)).getChildAt(0);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView subject = rows.getChildAt(i).findViewById(R.id.text_view_subject);
            // Children without a subject view are skipped, so only task rows add entries.
            if (subject != null) {
                subjects.add(subject.getText().toString());
            }
        }
        return subjects;
    }

    private static EditText subject(Activity popup) {
        return popup.findViewById(R.id.task_quick_entry_subject);
    }

    @Test
    public void doneImeDoneEnterAndBackEachSaveTheSubject() throws InterruptedException {
        // The search text becomes the bar's suggested subject.
        Toolbar toolbar = find(list.getWindow().getDecorView(), Toolbar.class);
        MenuItem search = toolbar.getMenu().findItem(R.id.commonui_search_menu_button);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("milk", false);
        idle();
        assertEquals(list.getString(R.string.quick_entry_hint_with_term, "milk"),
                ((TextView) list.findViewById(R.id.tasks_quick_entry_hint)).getText().toString());

        TasksPopupEditorActivity popup = tapBar();
        // The popup opens with the search term already in its subject field.
        assertEquals("milk", subject(popup).getText().toString());
        subject(popup).append(" and eggs");
        popup.findViewById(R.id.task_quick_entry_done).performClick();
        closed(popup, Activity.RESULT_OK);
        assertEquals(list.getString(R.string.task_saved), ShadowToast.getTextOfLatestToast());

        popup = tapBar();
        subject(popup).setText("Call Bob");
        // Second save path: the keyboard's Done action on the subject field.
        subject(popup).onEditorAction(EditorInfo.IME_ACTION_DONE);
        closed(popup, Activity.RESULT_OK);

        popup = tapBar();
        subject(popup).setText("Pay rent");
        // Third save path: a hardware Enter key-down while the subject field has focus.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        closed(popup, Activity.RESULT_OK);

        popup = tapBar();
        subject(popup).setText("Water plants");
        popup.onBackPressed();
        // Back saves as well, closing with RESULT_OK and not cancelling.
        closed(popup, Activity.RESULT_OK);

        List<String> expected = Arrays.asList("milk and eggs", "Call Bob", "Pay rent", "Water plants");
        // The provider holds all four tasks in the order they were saved.
        assertEquals(expected, subjects());
        // The list requeries and shows them (the search for "milk" closed first).
        search.collapseActionView();
        // The rows can refresh after the looper is idle, so this polls up to 300 times with 10 ms
        // sleeps, about 3 seconds, idling each time; the assertion below then reports any
        // remaining difference.
        for (int i = 0; i < 300 && !listed().equals(expected); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, listed());
    }

    @Test
    public void emptySaveAndCancelAddNothing() {
        TasksPopupEditorActivity popup = tapBar();
        // Nothing typed: saving writes nothing and the popup stays.
        popup.findViewById(R.id.task_quick_entry_done).performClick();
        idle();
        // An empty subject leaves the popup open, so closed cannot be used here.
        assertFalse(popup.isFinishing());

        subject(popup).setText("Forget this");
        popup.findViewById(R.id.task_quick_entry_cancel).performClick();
        closed(popup, Activity.RESULT_CANCELED);
        // The typed subject was discarded; the provider is still empty.
        assertEquals(0, subjects().size());

        // A hardware keyboard's Enter on the focused cancel button cancels too.
        popup = tapBar();
        subject(popup).setText("Forget this");
        // The assertion ensures the Enter events below reach the cancel button and not the subject
        // field, where Enter saves.
        assertTrue(popup.findViewById(R.id.task_quick_entry_cancel).requestFocus());
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The button clicks on key-up, so both halves of the key press are needed.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        closed(popup, Activity.RESULT_CANCELED);
        assertEquals(0, subjects().size());
    }

    @Test
    public void detailsButtonOpensTheDetailsWithTheSubject() {
        TasksPopupEditorActivity popup = tapBar();
        subject(popup).setText("Plan the trip");
        popup.findViewById(R.id.task_quick_entry_details_button).performClick();
        // The details button closes the popup with RESULT_CANCELED, so the list saves nothing
        // itself.
        closed(popup, Activity.RESULT_CANCELED);

        // The details intent is started by the popup, not by the list.
        Intent details = shadowOf(popup).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(),
                app.getPackageManager().resolveActivity(details, 0).activityInfo.name);
        TaskDetailsActivity editor;
        // A device reports a spinner's selection on its next layout; Robolectric's default reports it
        // at once, which sends the details screen's priority spinner round in a loop.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            editor = Robolectric.buildActivity(TaskDetailsActivity.class, details).setup().get();
            idle();
        } finally {
            // Cleared in finally so that later tests get Robolectric's default spinner behaviour
            // even if setup throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals("Plan the trip", ((TextView) editor.findViewById(R.id.task_detail_subject)).getText().toString());
        // Opening the details screen alone stores nothing.
        assertEquals(0, subjects().size());
    }

    /**
     * Searches depth first and returns the view itself if it matches, otherwise the first matching
     * descendant, or null if none matches.
     */
    private static <T> T find(View view, Class<T> type) {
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
}
