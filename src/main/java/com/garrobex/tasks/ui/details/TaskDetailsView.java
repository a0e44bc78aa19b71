/*
 * Editor view for a task. It finds the recurrence row, its divider and the tags divider, links the
 * body editor to the format toolbar, and creates TaskDetailsEditor. It keeps the editor so the
 * activity can call hasUnsavedChanges and deleteEntry. TaskDetailsEditController calls
 * setRecurrenceVisible when account capabilities change. Instance state wraps the base state in a
 * Bundle together with the recurrence row's visibility, so a hidden row stays hidden after
 * recreation.
 */
package com.garrobex.tasks.ui.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.garrobex.common.ui.contenteditor.ContentEditor;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.property.RecurrencePropertyEditView;
import com.garrobex.tasksnotes.ui.TaskNotesEditorView;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * The task details view.
 */
public class TaskDetailsView extends TaskNotesEditorView {

    private final RecurrencePropertyEditView recurrenceView;
    private final View recurrenceDivider;
    private final View tagsDivider;

    /**
     * Set by createEditor; hasUnsavedChanges and deleteEntry rely on it.
     */
    private TaskDetailsEditor editor;

    /**
     * Creates an instance of {@link TaskDetailsView}.
     * @param context The application context.
     */
    public TaskDetailsView(Context context) {
       this(context, null);
    }

    /**
     * Creates an instance of {@link TaskDetailsView}
     * @param context The application context.
     * @param attributeSet The xml attribute set.
     */
    public TaskDetailsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // findViewById returns null for a view that is not there; setRecurrenceVisible and
        // setTagsVisible check for that.
        recurrenceView = (RecurrencePropertyEditView) findViewById(R.id.task_detail_recurrence);
        recurrenceDivider = findViewById(R.id.task_detail_recurrence_divider);
        tagsDivider = findViewById(R.id.task_detail_tags_divider);
        RichTextEditorView editorView = (RichTextEditorView) findViewById(R.id.task_detail_body);
        editorView.setFormatToolbar((RichTextFormatToolbar) findViewById(R.id.rtfToolbar));
    }

    @Override
    protected EditText getTitleEditText() {
        return (EditText) findViewById(R.id.task_detail_subject);
    }

    @Override
    protected TagsProperty getTagsView() {
        return (TagsProperty) findViewById(R.id.task_detail_tags);
    }

    @Override
    protected ContentEditor createEditor(Activity activity, Long entryId, View contentView) {
        editor = new TaskDetailsEditor(this, activity, entryId, contentView);
        return editor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_details;
    }

    @Override
    protected int getNoContentId() {
        return R.string.task_detail_task_not_found;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle saveState = new Bundle();
        saveState.putParcelable("task_details_view.super", super.onSaveInstanceState());
        // On restore only equality with VISIBLE counts; any other value hides the row and its
        // divider.
        saveState.putInt("task_details_view.recurrence_visibility", recurrenceView.getVisibility());
        return saveState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) state;
            if (savedInstanceState.containsKey("task_details_view.super")) {
                super.onRestoreInstanceState(savedInstanceState.getParcelable("task_details_view.super"));
            }
            if (savedInstanceState.containsKey("task_details_view.recurrence_visibility")) {
                setRecurrenceVisible(savedInstanceState.getInt("task_details_view.recurrence_visibility") == View.VISIBLE);
            }
        }
    }

    @Override
    public void restoreContentState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) state;
            if (savedInstanceState.containsKey("task_details_view.super")) {
                // Reads the key that onSaveInstanceState fills, fetched as a Bundle.
                super.restoreContentState(savedInstanceState.getBundle("task_details_view.super"));
            }
        }
    }

    /**
     * Indicates if this view has unsaved changes.
     * @return True if it has unsaved changes.
     */
    public boolean hasUnsavedChanges() {
        return editor.hasUnsavedChanges();
    }

    /**
     * Deletes this task.
     * @param deleteAllInstances Whether all instances should be deleted.
     * @return True if deleted, false otherwise.
     */
    public boolean deleteEntry(boolean deleteAllInstances) {
        // Example: with deleteAllInstances true, a new task returns false without deleting and a
        // saved task calls editor.deleteInstance; with false, the base delete() runs.
        return deleteAllInstances ? editor.isNew() ? false : editor.deleteInstance() : delete();
    }

    /**
     * Shows or hides the recurrence view and its divider.
     * @param isRecurrenceVisible True to show the recurrence view.
     */
    public void setRecurrenceVisible(boolean isRecurrenceVisible) {
        if (recurrenceView != null) {
            // Row and divider always change together, and GONE also frees their layout space.
            recurrenceView.setVisibility(isRecurrenceVisible ? View.VISIBLE : View.GONE);
        }
        if (recurrenceDivider != null) {
            recurrenceDivider.setVisibility(isRecurrenceVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTagsVisible(boolean isVisible) {
        // The base class handles the tags view; only the divider is handled here.
        super.setTagsVisible(isVisible);
        if (tagsDivider!= null) {
            tagsDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
