package com.garrobex.common.ui.contenteditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.discard.DiscardChangesDialog;
import com.garrobex.common.ui.util.DialogUtils;

/**
 * {@link android.app.Activity} for editing a single record.
 */
public abstract class ContentEditorActivity extends AppCompatActivity implements ContentEditorView.SaveListener {
    private static final String SAVED_ITEM_ID_TAG = "saved_item_id_tag";
    private static final String SAVED_EDITOR_TAG = "saved_editor_tag";
    /**
     * Records whether onPause wrote the record. onCreate uses it to decide whether a recreated
     * editor reinitializes.
     */
    private static final String SAVED_ON_PAUSE_TAG = "saved_on_pause";

    private final int layoutId;
    private final int editorContainerId;
    private final int saveMessageId;
    private final int deleteMessageId;
    private final int deleteConfirmMessageId;

    private ContentEditorView editor;
    private Long itemId = null;
    private boolean skipSave = false;
    private boolean deleted = false;
    private boolean savedOnPause;

    /**
     * Construct a new ContentEditorActivity instance.
     *
     * @param layoutId resource ID of the layout defining the UI for this activity.
     * @param editorContainerId view ID of the container view inside the activity's content view.
     * @param saveMessageId string ID to use for the message displayed when the record is saved.
     * @param deleteMessageId string ID to use for the message displayed when the record is deleted.
     * @param deleteConfirmMessageId string ID to use for the message displayed to confirm deletion
     *          before the record is deleted.
     */
    public ContentEditorActivity(final int layoutId, final int editorContainerId,
                                 final int saveMessageId, final int deleteMessageId,
                                 final int deleteConfirmMessageId) {
        this.layoutId = layoutId;
        this.editorContainerId = editorContainerId;
        this.saveMessageId = saveMessageId;
        this.deleteMessageId = deleteMessageId;
        this.deleteConfirmMessageId = deleteConfirmMessageId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            editor.unregisterObserver();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        // add toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateUpTo(getParentIntent());
                }
            });
        }

        // Editor initialization runs on a fresh start, or when the last instance saved in onPause.
        // Otherwise the editor is left for onRestoreInstanceState to refill.
        boolean savedOnPause = false;
        if (savedInstanceState != null) {
            savedOnPause = savedInstanceState.getBoolean(SAVED_ON_PAUSE_TAG, false);
        }
        // if this wasn't a saved instance state or if we previously saved on pause, initialize
        setupEditor(savedInstanceState == null || savedOnPause);
        // Dialog fragments come back through the FragmentManager without their listeners, so they
        // must be hooked up again after the editor exists.
        if (savedInstanceState != null) {
            restore();
        }
    }

    /**
     * Create and install the editor.
     *
     * @param initialize should the editor be initialized (false when restoring state)
     */
    private void setupEditor(final boolean initialize) {
        // The layout given by layoutId must contain editorContainerId, or addView fails on a null
        // container.
        editor = createEditorView();

        final ViewGroup container = (ViewGroup) findViewById(editorContainerId);
        container.addView(editor);

        editor.bind(this, parseItemId(getIntent()), initialize, getInitialValues(getIntent()));

        editor.addSaveListener(this);
    }

    /**
     * Create the {@link ContentEditorView} that this activity will manage and add to its container.
     *
     * @return {@link ContentEditorView} for the fields to manage.
     */
    protected abstract ContentEditorView createEditorView();

    /**
     * Create the Intent for navigating up from this activity.
     *
     * @return Intent to navigate to the parent of this activity in the hierarchy.
     */
    protected abstract Intent getParentIntent();

    /**
     * Get the intent extra key used to supply initial ContentValues.
     *
     * @return intent extra key used to supply initial ContentValues.
     */
    protected abstract String getValuesExtraKey();

    /**
     * @return currently active editor.
     */
    protected ContentEditorView getEditor() {
        return editor;
    }

    /**
     * Get the initial ContentValues to use, if including them in the intent.
     * Only used for INSERT intents. Subclasses can override the method to pull the
     * initial values out of the intent.
     *
     * @param intent intent to pull the values from.
     *
     * @return ContentValues pulled from the intent.
     */
    protected ContentValues getInitialValues(final Intent intent) {
        // Null unless the intent is ACTION_INSERT and carries ContentValues under
        // getValuesExtraKey().
        ContentValues values = null;
        if (intent != null && Intent.ACTION_INSERT.equals(intent.getAction())) {
            if (intent.hasExtra(getValuesExtraKey())) {
                final Parcelable fields = intent.getParcelableExtra(getValuesExtraKey());
                if ((fields != null) && (fields instanceof ContentValues)) {
                    values = (ContentValues)fields;
                }
            }
        }
        return values;
    }

    /**
     * Parses the ID from the passed in Intent's URI.
     *
     * @param intent an Intent that contains URI referencing a record.
     * @return the ID of the record for the URI.
     */
    private Long parseItemId(final Intent intent) {
        // Only VIEW and EDIT intents set itemId; for other actions it keeps its current value
        // (null on a first start). A data string ending in "42" gives 42. A non-numeric or missing
        // last segment gives 0.
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            String datastring = intent.getDataString();
            if (datastring != null) {
                try {
                    Uri data = Uri.parse(datastring);
                    itemId = Long.valueOf(data.getLastPathSegment());
                    Logger.debug("ContentEditorActivity", "uri=" + data + ", id=" + itemId);
                } catch (NumberFormatException e) {
                    itemId = 0L;
                }
            } else {
                Logger.error("ContentEditorActivity", "intent.getDataString is null");
            }
        }

        return itemId;
    }

    /**
     * Restore fragment listeners after restore of state.
     */
    private void restore() {
        // These tags must match the ones used in handleUpNavigation and confirmDelete.
        final DiscardChangesDialog discard =
                (DiscardChangesDialog) getFragmentManager().findFragmentByTag("DiscardChangesDialogFragment");

        if (discard != null) {
            discard.setListener(new DiscardDialogHandler());
        }

        final ConfirmationDialogFragment del =
                (ConfirmationDialogFragment) getFragmentManager().findFragmentByTag("simple_content_editor_activity.f_delete_dialog");
        if (del != null) {
            del.setListener(new ConfirmationDialogFragment.ConfirmationListener() {
                @Override
                public void onConfirmed(final ConfirmationDialogFragment fragment) {
                    performDelete();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        // Returns true for home, save and delete; other items go to the superclass.
        if (id == android.R.id.home) {
            handleUpNavigation();
        } else if (id == R.id.menu_save) {
            saveAndNavigateUp();
        } else if (id == R.id.menu_delete) {
            confirmDelete();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void handleUpNavigation() {
        // With pending changes, the user is asked first. Choosing discard ends in
        // navigateAwayDiscarding.
        if (editor.isDirty()) {
            final DiscardChangesDialog changes = new DiscardChangesDialog();
            changes.setListener(new DiscardDialogHandler());
            DialogUtils.showDialogSafely(getFragmentManager(), changes, "DiscardChangesDialogFragment");
        } else {
            navigateAwayDiscarding();
        }
    }

    /**
     * skipSave must be set before leaving, because the save happens in onPause, which runs as the
     * activity goes away.
     */
    private void navigateAwayDiscarding() {
        skipSave = true;                // skip saving if leaving
        navigateUpTo(getParentIntent());
    }

    private void saveAndNavigateUp() {
        // Nothing is saved here. Clearing skipSave lets onPause write the changes while leaving.
        skipSave = false;
        navigateUpTo(getParentIntent());
    }

    protected void confirmDelete() {
        final DeleteConfirmDialogFragment dialog = DeleteConfirmDialogFragment.newInstance(deleteConfirmMessageId);
        dialog.setListener(new ConfirmationDialogFragment.ConfirmationListener() {
            @Override
            public void onConfirmed(final ConfirmationDialogFragment fragment) {
                performDelete();
            }
        });
        dialog.show(getFragmentManager(), "simple_content_editor_activity.f_delete_dialog");
    }

    private void performDelete() {
        final Intent i = getIntent();
        // Deletion is only attempted when the intent has a data URI. Navigation up happens either
        // way.
        if (i.getData() != null) {
            String message;
            if (editor.delete()) {
                // Marks the record gone so onPause does not write it back.
                deleted = true;
                message = getString(deleteMessageId);
            } else {
                message = getString(R.string.commonui_delete_failed);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        navigateUpTo(getParentIntent());
    }

    /**
     * False after a delete or an explicit discard, whatever the editor state.
     */
    protected boolean hasUnsavedChanges() {
        return !deleted && !skipSave && editor.isDirty();
    }

    @Override
    public void onPause() {
        super.onPause();
        // No save on rotation or other configuration changes; the editor state goes through
        // onSaveInstanceState instead.
        if (!isChangingConfigurations()) {
            if (hasUnsavedChanges()) {
                editor.save();
                savedOnPause = true;
            }
        }
    }

    @Override
    public void onSaveResult(final ContentEditorView view, final boolean hadChanges) {
        if (hadChanges) {
            Toast.makeText(getApplicationContext(), saveMessageId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when an ID was parsed; restore checks for the key before reading it.
        if (itemId != null) {
            outState.putLong(SAVED_ITEM_ID_TAG, itemId);
        }
        outState.putParcelable(SAVED_EDITOR_TAG, editor.onSaveInstanceState());
        outState.putBoolean(SAVED_ON_PAUSE_TAG, savedOnPause);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editor.onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_EDITOR_TAG));
        if (savedInstanceState.containsKey(SAVED_ITEM_ID_TAG)) {
            itemId = savedInstanceState.getLong(SAVED_ITEM_ID_TAG);
        }
        // restore editor state
        editor.restoreContentState(savedInstanceState.getParcelable(SAVED_EDITOR_TAG));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.commonui_details_menu, menu);

        // Delete is hidden for records without a usable ID: null when the intent was not
        // VIEW/EDIT, 0 when the URI's last segment was not a number.
        if (itemId == null || itemId == 0) {
            final MenuItem del = menu.findItem(R.id.menu_delete);
            if (del != null) {
                del.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When this activity is the task root there is nothing to return to. The whole task is
     * finished and removed instead.
     */
    private boolean finishIfRoot() {
        boolean finished = false;
        if (isTaskRoot()) {
            finishAndRemoveTask();
            finished = true;
        }
        return finished;
    }

    @Override
    public void onBackPressed() {
        if (!finishIfRoot()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean navigateUpTo(final Intent upIntent) {
        // Returns false when finishIfRoot ended the task, without asking the superclass to
        // navigate.
        return finishIfRoot() ? false : super.navigateUpTo(upIntent);
    }

    /**
     * The listener is a plain field, not an argument, so it is lost when the fragment is
     * recreated. restore() sets it again.
     */
    private abstract static class ConfirmationDialogFragment extends DialogFragment {
        public interface ConfirmationListener {
            void onConfirmed(final ConfirmationDialogFragment fragment);
        }

        private ConfirmationListener listener = null;

        public void setListener(final ConfirmationListener listener) {
            this.listener = listener;
        }

        protected void notifyConfirmed() {
            if (listener != null) {
                listener.onConfirmed(this);
            }
        }
    }

    /**
     * {@link DialogFragment} displaying a confirmation message before deletion.
     */
    public static class DeleteConfirmDialogFragment extends ConfirmationDialogFragment {
        private static final String ARG_CONFIRM_STRING = "confirm_string_id";

        /**
         * The message ID is kept in the arguments so onCreateDialog can read it again after
         * recreation.
         */
        public static DeleteConfirmDialogFragment newInstance(final int confirmStringId) {
            final DeleteConfirmDialogFragment dialog = new DeleteConfirmDialogFragment();

            final Bundle args = new Bundle();
            args.putInt(ARG_CONFIRM_STRING, confirmStringId);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final int confirmStringId = args.getInt(ARG_CONFIRM_STRING);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(confirmStringId)
                    .setPositiveButton(R.string.commonui_dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            notifyConfirmed();
                        }
                    })
                    .setNegativeButton(R.string.commonui_cancel, null);
            return builder.create();
        }
    }

    private class DiscardDialogHandler implements DiscardChangesDialog.DiscardListener {
        @Override
        public void onCancel(final View v) {
        }

        @Override
        public void onDiscard(final View v) {
            navigateAwayDiscarding();
        }
    }
}
