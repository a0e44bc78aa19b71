package com.garrobex.tasksnotes.ui.details;

import android.content.Intent;
import android.net.Uri;

import com.garrobex.common.ui.contenteditor.ContentEditorActivity;
import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * Details screen of one item. The item is saved before the screen is left, so that a caller waiting
 * for the result learns whether it was saved; a caller of this app or the infrastructure gets a
 * delete handed back to it, so it can offer an undo.
 */
public abstract class BaseDetailsActivity extends ContentEditorActivity {

    /**
     * The columns of the title and of the rich text body, and the body type values for HTML and
     * for plain text.
     */
    public static class ColumnNames {
        public final String title;
        public final String body;
        public final String bodyType;
        public final int htmlType;
        public final int plainType;

        public ColumnNames(final String title, final String body, final String bodyType, final int htmlType,
                           final int plainType) {
            this.title = title;
            this.body = body;
            this.bodyType = bodyType;
            this.htmlType = htmlType;
            this.plainType = plainType;
        }
    }

    protected final ColumnNames columnNames;
    /**
     * Set once the item is deleted, so that it is not saved again on the way out.
     */
    protected boolean isDeleted = false;
    private Runnable leaveAfterSave;
    private boolean creatingNew;

    public BaseDetailsActivity(final int layoutId, final int editorContainerId, final int saveMessageId,
                               final int deleteMessageId, final int deleteConfirmMessageId,
                               final ColumnNames columnNames) {
        super(layoutId, editorContainerId, saveMessageId, deleteMessageId, deleteConfirmMessageId);
        this.columnNames = columnNames;
    }

    /**
     * @return The content URI of the items this screen edits.
     */
    protected abstract Uri getUri();

    /**
     * @return The column of the item's account id.
     */
    protected abstract String getTitleColumn();

    /**
     * @return The column of the item's subject.
     */
    protected abstract String getBodyColumn();

    /**
     * Deletes without asking when the caller may take the delete over; otherwise returns false, and
     * the user is asked to confirm the delete here.
     */
    protected boolean tryDelete() {
        if (TaskNotesUtils.isCallerAllowed(this)) {
            deleteAndFinish();
            return true;
        }
        return false;
    }

    @Override
    protected void confirmDelete() {
        if (!tryDelete()) {
            super.confirmDelete();
        }
    }

    /**
     * Adds the item's account, subject, profile and URI, which the caller needs to delete it.
     */
    protected void addDetailsToIntent(final Intent intent) {
        TaskNotesUtils.putEditorExtras(intent, getEditor(), getTitleColumn(), getBodyColumn());
    }

    /**
     * Leaves the delete to the caller: the result RESULT_FIRST_USER carries the item's details.
     */
    protected void deleteAndFinish() {
        final Intent data = new Intent();
        addDetailsToIntent(data);
        isDeleted = true;
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return !isDeleted && super.hasUnsavedChanges();
    }

    @Override
    public void finish() {
        if (!saveBeforeLeaving(new Runnable() {
            @Override
            public void run() {
                BaseDetailsActivity.super.finish();
            }
        })) {
            super.finish();
        }
    }

    @Override
    public boolean navigateUpTo(final Intent upIntent) {
        return saveBeforeLeaving(new Runnable() {
            @Override
            public void run() {
                BaseDetailsActivity.super.navigateUpTo(upIntent);
            }
        }) || super.navigateUpTo(upIntent);
    }

    /**
     * Starts the save of unsaved changes and returns true; leave runs once the save reports.
     */
    private boolean saveBeforeLeaving(final Runnable leave) {
        if (leaveAfterSave != null || !hasUnsavedChanges()) {
            return false;
        }
        leaveAfterSave = leave;
        creatingNew = getEditor().isNew();
        getEditor().save();
        return true;
    }

    /**
     * The result tells the caller whether the item was saved and whether it is new; a caller
     * waiting for it shows the saved message itself.
     */
    @Override
    public void onSaveResult(final ContentEditorView view, final boolean success) {
        if (getCallingActivity() == null) {
            super.onSaveResult(view, success);
        }
        setResult(RESULT_OK, new Intent().putExtra("key_extra_is_item_saved", success)
                .putExtra("key_extra_is_creating_new", creatingNew));
        final Runnable leave = leaveAfterSave;
        leaveAfterSave = null;
        if (leave != null) {
            leave.run();
        }
    }
}
