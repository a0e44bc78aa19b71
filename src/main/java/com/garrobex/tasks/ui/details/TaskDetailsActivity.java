/*
 * Full-screen activity for one task, built on BaseDetailsActivity. It supplies the layout,
 * messages, content and parent URIs and the rich text column set, and it inflates TaskDetailsView
 * as the editor. When the body editor gains focus, the page scrolls so the format toolbar shows.
 * Deleting a saved task whose recurrence still has occurrences goes through DeleteRecurringDialog.
 * The chosen option is kept in shouldDeleteAllInstances, survives recreation through saved state
 * and is added to the result intent.
 */
package com.garrobex.tasks.ui.details;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.dialogs.DeleteRecurringDialog;
import com.garrobex.tasks.ui.list.TasksMainListActivity;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.tasksnotes.ui.details.BaseDetailsActivity;

/**
 * Displays task details (or allows existing task details to be edited).
 */
public class TaskDetailsActivity extends BaseDetailsActivity {

    /**
     * Fragment tag used both to show the dialog and to find it again after recreation.
     */
    private static final String F_DELETE_DIALOG = "task_details_activity.f_delete_dialog";
    private static final String EXTRA_SHOULD_DELETE_ALL =
            "task_details_activity.should_delete_all_instances";

    private static final ColumnNames richTextFields = new ColumnNames(
            "subject",
            "body",
            "body_type",
            2,
            1);


    private TaskDetailsView detailsView;
    /**
     * Set from the delete dialog's choice; it is true when option 1 was picked.
     */
    private boolean shouldDeleteAllInstances = false;

    /**
     * Creates an instance of {@link TaskDetailsActivity}.
     */
    public TaskDetailsActivity() {
        super(R.layout.activity_task_details, R.id.task_detail_container,
                R.string.task_saved, R.string.task_deleted, R.string.confirm_delete,
                richTextFields);
    }

    @Override
    protected Uri getUri() {
        return TasksContract.CONTENT_URI;
    }

    @Override
    protected Intent getParentIntent() {
        return new Intent(this, TasksMainListActivity.class);
    }

    @Override
    protected ContentEditorView createEditorView() {
        detailsView = (TaskDetailsView) getLayoutInflater().inflate(R.layout.task_details_view, null);
        ((RichTextEditorView) detailsView.findViewById(R.id.task_detail_body)).setOnWebViewFocusChangedListener(new RichTextEditorView.FocusChangeListener() {

            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    // Scroll down by twice the format toolbar icon height so the toolbar is shown.
                    Drawable dr = getResources().getDrawable(R.drawable.commonui_ic_format_bold_grey600_24dp, null);
                    // Height in pixels at the current density; for example, an icon 48 px tall
                    // scrolls the page by 96 px.
                    int toolbarHeight = dr.getIntrinsicHeight();
                    ScrollView view = (ScrollView) detailsView.findViewById(R.id.details_scroll);
                    view.smoothScrollBy(0, 2 * toolbarHeight);
                }
            }
        });
        return detailsView;
    }

    @Override
    protected String getTitleColumn() {
        return "accountKey";
    }

    @Override
    protected String getBodyColumn() {
        return "subject";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the delete choice saved in onSaveInstanceState.
            shouldDeleteAllInstances = savedInstanceState.getBoolean(EXTRA_SHOULD_DELETE_ALL);
            DeleteRecurringDialog dialog = (DeleteRecurringDialog) getFragmentManager().findFragmentByTag(F_DELETE_DIALOG);
            // The fragment found by tag gets the anonymous callback again, so a confirmation made
            // in the recreated dialog still deletes.
            if (dialog != null) {
                dialog.setListener(
                        new DeleteRecurringDialog.Callback() {
                            @Override
                            public void onConfirmed(DeleteRecurringDialog dialog, int which) {
                                // which == 1 deletes all instances; any other option passes false.
                                deleteTask(which == 1);
                            }

                            @Override
                            public void onCancelled(DeleteRecurringDialog dialog) {
                            }
                        });
            }
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.tasks_primary));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putBoolean(EXTRA_SHOULD_DELETE_ALL, shouldDeleteAllInstances);
    }

    @Override
    protected boolean tryDelete() {
        // hasUnsavedChanges is true only for a saved task whose recurrence has more occurrences
        // from the saved due date (see TaskDetailsEditor). Such a task is asked how much to
        // delete, and true is returned before anything is deleted.
        if (detailsView.hasUnsavedChanges()) {
            showDeleteDialog();
            return true;
        }
        return super.tryDelete();
    }

    private void showDeleteDialog() {
        DeleteRecurringDialog dialog = new DeleteRecurringDialog();
        dialog.setListener(new DeleteRecurringDialog.Callback() {
            @Override
            public void onConfirmed(DeleteRecurringDialog dialog, int which) {
                deleteTask(which == 1);
            }

            @Override
            public void onCancelled(DeleteRecurringDialog dialog) {

            }
        });
        dialog.show(getFragmentManager(), F_DELETE_DIALOG);
    }

    private void deleteTask(boolean shouldDeleteAll) {
        // Stored before either branch, so addDetailsToIntent and the saved state carry the choice.
        shouldDeleteAllInstances = shouldDeleteAll;
        // When isCallerAllowed holds, the base class deletes and finishes. Otherwise the view
        // deletes directly, a toast reports the result and the activity goes up to the task list.
        if(TaskNotesUtils.isCallerAllowed(this)){
            deleteAndFinish();
        } else {
            isDeleted = detailsView.deleteEntry(shouldDeleteAllInstances);
            String toastText = isDeleted ? getString(R.string.task_deleted) : getString(R.string.commonui_delete_failed);
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
            navigateUpTo(getParentIntent());
        }
    }

    @Override
    protected void addDetailsToIntent(Intent intent) {
        super.addDetailsToIntent(intent);
        // Tells the receiver of the result which delete option was chosen.
        intent.putExtra("key_extra_delete_all_instances", shouldDeleteAllInstances);
    }

    @Override
    protected String getValuesExtraKey(){
        return "com.garrobex.task.extra.VALUES";
    }
}
