/*
 * Supplies the collapsed quick-entry row for tasks and, once activated, hands editing to
 * TasksPopupEditorActivity instead of expanding inline. The current suggested text drives the hint
 * on the inactive row, the subject extra sent to the popup, and the length logged when entry
 * starts from a tap or from a suggestion.
 */
package com.garrobex.tasks.ui.list;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.list.InlineEditorView;
import com.garrobex.tasksnotes.ui.list.QuickEntryView;
import com.garrobex.tasksnotes.ui.util.EventLogger;

/**
 * Quick entry view used to add new tasks.
 *
 */

public class TasksQuickEntryView extends QuickEntryView {

    private TextView hintView;

    public TasksQuickEntryView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.task_saved, R.string.task_deleted);
    }

    @Override
    protected InlineEditorView createInlineEditor() {
        InlineEditorView inlineEditor =
                new TasksInlineEditorView(getContext(), null);

        // isEmpty is called on getSuggestedText directly, so it must not return null; an empty
        // suggestion leaves the editor blank.
        if (!getSuggestedText().isEmpty()) {
            ContentValues initValues = new ContentValues();
            initValues.put("subject", getSuggestedText());
            inlineEditor.setValues(initValues);
        }
        return inlineEditor;
    }

    @Override
    protected View createInactiveView() {
        View inactiveView =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.view_tasks_quick_entry_inactive, this, false);
        // hintView stays null until the inactive view is created, which is why updateHint checks
        // it first.
        hintView =
                (TextView) inactiveView.findViewById(R.id.tasks_quick_entry_hint);

        return inactiveView;
    }

    @Override
    protected void updateHint(final String suggestedText) {
        if (hintView != null) {
            if (suggestedText.isEmpty()) {
                hintView.setText(R.string.quick_entry_hint);
            } else {
                String hint =
                        getResources().getString(R.string.quick_entry_hint_with_term,
                                suggestedText);
                hintView.setText(hint);
            }
        }
    }

    void activateFromSuggestion() {
        EventLogger.logQuickEntry(getSuggestedText().length(), true);
        setActive(true);
    }

    @Override
    public void setActive(boolean active) {
        // Activating never switches to the inline editor: it launches the popup with request code
        // 1, and only deactivation reaches the base class.
        if (active) {
            final Context context = getContext();
            Intent intent = new Intent(context, TasksPopupEditorActivity.class);
            intent.putExtra("subject", getSuggestedText());
            startEditorForResult(context, intent, 1);
        } else {
            super.setActive(active);
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks on this view itself count; a click from any other view is ignored, and the
        // base onClick is never called.
        if (view instanceof QuickEntryView) {
            if (view == this) {
                EventLogger.logQuickEntry(getSuggestedText().length(), false);
                setActive(true);
            }
        }
    }

    private void launchEditor(final Context context) {
        Intent intent = new Intent(context, TasksPopupEditorActivity.class);
        intent.putExtra("subject", getSuggestedText());
        startEditorForResult(context, intent, 1);
    }
}
