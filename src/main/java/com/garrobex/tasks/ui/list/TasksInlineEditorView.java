/*
 * Provides a compact editor for typing a new task's subject, with done, cancel and details buttons
 * that all report back to this view. The base class obtains the controller through
 * createController. Saving, cancelling and the details hand-off then all depend on that
 * controller. Save only goes ahead when the editor is dirty, and focus on the subject field shows
 * or hides the soft keyboard.
 */
package com.garrobex.tasks.ui.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrobex.common.ui.editor.EditorController;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.list.InlineEditorView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.tasksnotes.ui.util.UiUtils;

/**
 * Inline editor view used to add new tasks.
 *
 */

public class TasksInlineEditorView extends InlineEditorView implements
        TextView.OnEditorActionListener {
    private EditText subjectEditor;
    private TextView doneButton;
    private TextView cancelButton;
    private ImageButton detailsButton;
    private InlineEditorController controller;

    public TasksInlineEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The views are looked up straight after super(), so the base constructor must already
        // have inflated a layout with these ids; otherwise findViewById returns null and the next
        // call throws.
        subjectEditor = (EditText) findViewById(R.id.task_quick_entry_subject);
        subjectEditor.setOnEditorActionListener(this);
        // Gaining focus shows the keyboard and losing it hides the keyboard, tying the IME to the
        // subject field.
        subjectEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setImeVisible(hasFocus);
            }
        });
        subjectEditor.requestFocus();

        doneButton = (TextView) findViewById(R.id.task_quick_entry_done);
        doneButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.task_quick_entry_cancel);
        cancelButton.setOnClickListener(this);

        detailsButton = (ImageButton) findViewById(R.id.task_quick_entry_details_button);
        detailsButton.setOnClickListener(this);
    }

    private void initViews() {
        subjectEditor = (EditText) findViewById(R.id.task_quick_entry_subject);
        subjectEditor.setOnEditorActionListener(this);
        subjectEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setImeVisible(hasFocus);
            }
        });
        subjectEditor.requestFocus();

        doneButton = (TextView) findViewById(R.id.task_quick_entry_done);
        doneButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.task_quick_entry_cancel);
        cancelButton.setOnClickListener(this);

        detailsButton = (ImageButton) findViewById(R.id.task_quick_entry_details_button);
        detailsButton.setOnClickListener(this);
    }

    @Override
    protected EditorController createController(Activity activity,
            Long selectedLetter, View view) {

        // The controller is kept because cancel and getValuesForExtras use it; either one called
        // before the base class has run createController fails on null.
        controller = (new InlineEditorController(activity, view));
        return controller;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_tasks_quick_entry_active;
    }

    @Override
    protected int getNoContentId() {
        return R.string.quick_entry_unable_to_load;
    }

    @Override
    protected EditText getInitialFocusEditText() {
        return (EditText) findViewById(R.id.task_quick_entry_subject);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Key events go to the subject field unless one of the buttons has focus.
        View focused = findFocus();
        // When a button holds focus, keys follow normal dispatch to it; when nothing or the
        // subject holds focus, they go to the subject field.
        if (focused != null && focused != subjectEditor) {
            return super.dispatchKeyEvent(event);
        }
        return subjectEditor.dispatchKeyEvent(event);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;

        // The IME done action saves, and so does a hardware Enter, but only on ACTION_DOWN, so one
        // press triggers one save rather than one per down and up.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {
            save();
            handled = true;
        }

        return handled;
    }

    @Override
    public void cancel() {
        super.cancel();
        controller.cleanUp();
    }

    @Override
    public void onClick(View view) {
        // The base handler runs for every click first; the checks below only add behaviour for
        // this view's own buttons.
        super.onClick(view);
        if (view instanceof TextView) {
            if (view == doneButton) {
                save();
            } else if (view == cancelButton) {
                cancel();
            }
        } else if (view instanceof ImageButton) {
            if (view == detailsButton) {
                // cancel() runs controller.cleanUp() before getValuesForExtras reads the same
                // controller, so fillValues must still work after cleanUp for the details screen
                // to receive what was typed.
                cancel();
                TaskNotesUtils.startCreateDetailsActivity(getContext(), TasksContract.CONTENT_URI,
                        "vnd.android.cursor.item/vnd.blackberry.task", ProfileUtils.getCurrentProfile(getContext()),
                        "com.garrobex.task.extra.VALUES", getValuesForExtras());
            }
        }
    }

    @Override
    public void save() {
        // An editor with no changes skips the base save entirely.
        if (isDirty()) {
            super.save();
        }
    }

    @Override
    public void onSaveComplete(EditorController editor, boolean saved) {
        // Passes the outcome to the listener set by the owner, such as TasksPopupEditorActivity;
        // with no listener the result is dropped.
        if (saveListener != null) {
            saveListener.onSave(this, saved);
        }
    }

    private void openDetails() {
        cancel();
        TaskNotesUtils.startCreateDetailsActivity(getContext(), TasksContract.CONTENT_URI,
                "vnd.android.cursor.item/vnd.blackberry.task",
                ProfileUtils.getCurrentProfile(getContext()),
                "com.garrobex.task.extra.VALUES", getValuesForExtras());

    }

    private ContentValues getValuesForExtras() {
        ContentValues values = new ContentValues();
        controller.fillValues(values);

        return values;
    }

    final void setImeVisible(boolean show) {
        if (show) {
            // Showing is posted to the field's message queue so it runs after the current focus
            // change has finished, while hiding happens at once.
            subjectEditor.post(new Runnable() {
                @Override
                public void run() {
                    TaskNotesUtils.showSoftKeyboard(getContext(), subjectEditor);
                }
            });
        } else {
            UiUtils.hideKeyboard(getContext(), subjectEditor);
        }
    }
}
