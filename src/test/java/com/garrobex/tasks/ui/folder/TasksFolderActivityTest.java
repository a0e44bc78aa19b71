/*
 * Checks that the tasks folder list creates, renames and deletes a folder through its dialog
 * activity. A menu item or a row click makes the list start the dialog. inDialog builds the dialog
 * from that started intent, checks and sets its name field, presses a button, then pauses and
 * resumes the list. storedFolder queries the folder provider directly so each step is verified in
 * storage as well as in the row count.
 */
package com.garrobex.tasks.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.garrobex.concierge.ConciergeState;
import com.garrobex.concierge.ConciergeTestState;
import com.garrobex.infrastructure.InfrastructureSetup;
import com.garrobex.tasks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import folderprovider.FolderProviderContract.FolderContract;

@RunWith(RobolectricTestRunner.class)
public class TasksFolderActivityTest {
    private ActivityController<TasksFolderActivity> list;

    @Before
    public void setUp() {
        ConciergeTestState.setState(ConciergeState.PAID);
        InfrastructureSetup.install();
        list = Robolectric.buildActivity(TasksFolderActivity.class);
        // The theme is set before setup(), because setup inflates the views with it.
        list.get().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        list.setup();
    }

    /** Opens the dialog that the list started, checks the name it shows, types one (if any) and presses the button. */
    private void inDialog(String shown, String name, int button) {
        // Takes the intent the list started most recently, so each call consumes exactly one
        // dialog launch.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(TasksFolderCrudDialogActivity.class.getName(), intent.getComponent().getClassName());
        TasksFolderCrudDialogActivity dialog = Robolectric.buildActivity(TasksFolderCrudDialogActivity.class, intent).setup().get();
        EditText field = dialog.findViewById(R.id.folder_name);
        assertEquals(shown, field.getText().toString());
        if (name != null) {
            field.setText(name);
        }
        // android.R.id.button1 is the dialog's positive button; the delete path passes its own
        // button id.
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // The pause and resume are done after the dialog finishes, so the row counts checked next
        // are read after the list comes back to the foreground.
        list.pause().resume();
    }

    private ListView rows() {
        return (ListView) shadowOf(list.get()).getContentView();
    }

    private String storedFolder() {
        try (Cursor c = list.get().getContentResolver().query(FolderContract.CONTENT_URI,
                new String[] {"name", "type"}, "mime_type=?", new String[] {"vnd.android.cursor.item/vnd.bb.tasks-folder"}, null)) {
            // Joins the first matching folder's name and type, for example "Groceries/50", or
            // returns null when no folder of this MIME type is left.
            return c.moveToFirst() ? c.getString(0) + "/" + c.getInt(1) : null;
        }
    }

    @Test
    public void createsRenamesAndDeletesAFolder() {
        assertEquals("Tasks", list.get().getTitle().toString());
        shadowOf(list.get()).clickMenuItem(R.id.folder_new);
        inDialog("", "Groceries", android.R.id.button1);
        assertEquals("Groceries/50", storedFolder());
        assertEquals(1, rows().getCount());

        shadowOf(rows()).performItemClick(0);
        // A click on the row opens the same dialog prefilled with the current name, which is then
        // replaced.
        inDialog("Groceries", "Shopping", android.R.id.button1);
        assertEquals("Shopping/50", storedFolder());

        shadowOf(rows()).performItemClick(0);
        // A null name leaves the field as shown, and the delete button removes the folder.
        inDialog("Shopping", null, R.id.folder_delete);
        assertNull(storedFolder());
        assertEquals(0, rows().getCount());
    }
}
