/*
 * Hosts the task inline editor as a popup activity and logs each save or cancel before passing it
 * to the PopupEditorActivity base. A subject sent as an intent extra pre-fills the editor, and
 * pressing Back asks the editor to save instead of closing straight away.
 */
package com.garrobex.tasks.ui.list;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.activity.PopupEditorActivity;
import com.garrobex.tasksnotes.ui.list.InlineEditorView;
import com.garrobex.tasksnotes.ui.util.EventLogger;

public class TasksPopupEditorActivity extends PopupEditorActivity {

    private TasksInlineEditorView inlineEditor;
    private View cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_popup_editor);

        cardView = findViewById(R.id.tasks_popup_edit_card);
        inlineEditor = (TasksInlineEditorView) findViewById(R.id.tasks_popup_inline_editor);

        inlineEditor.setOnCancelListener(new InlineEditorView.OnCancelListener() {
            @Override
            public void onCancel(InlineEditorView editor) {
                onEditorCancelled();
            }
        });

        inlineEditor.setOnSaveListener(new InlineEditorView.OnSaveListener() {
            @Override
            public void onSave(InlineEditorView editor, boolean success) {
                onEditorSaved(success);
            }
        });

        inlineEditor.initialize(this, null, false, null);

        // hasExtra checks only that the key exists, so a null subject is still put into the
        // values.
        if (getIntent().hasExtra("subject")) {
            String subject = getIntent().getStringExtra("subject");
            ContentValues newValues = new ContentValues();
            newValues.put("subject", subject);
            inlineEditor.setValues(newValues);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor is cleaned up only after the base onDestroy has run.
        inlineEditor.cleanUp();
    }

    @Override
    protected View getCardView() {
        return cardView;
    }

    @Override
    protected InlineEditorView getInlineEditor() {
        return inlineEditor;
    }

    @Override
    protected boolean isPopupEditor() {
        return true;
    }

    @Override
    protected void onEditorSaved(boolean success) {
        // The event is logged before the base handling runs, for saves and cancels alike.
        EventLogger.logEvent("popup/save");
        super.onEditorSaved(success);
    }

    @Override
    protected void onEditorCancelled() {
        EventLogger.logEvent("popup/cancel");
        super.onEditorCancelled();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; it only asks the editor to save, and an editor with no changes
        // skips the save entirely.
        inlineEditor.save();
    }
}
