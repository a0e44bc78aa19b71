package com.garrobex.tasksnotes.ui.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.garrobex.common.ui.contenteditor.ContentEditor;
import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.common.ui.editor.EditorController;

/**
 * A small editor for a new item, shown in place of the quick entry bar or in a popup. Its
 * controller saves it; the listeners hear of the save and of a cancel.
 */
public abstract class InlineEditorView extends ContentEditorView {

    public interface OnCancelListener {
        void onCancel(InlineEditorView editor);
    }

    public interface OnSaveListener {
        void onSave(InlineEditorView editor, boolean success);
    }

    protected OnSaveListener saveListener;
    private OnCancelListener cancelListener;
    private boolean initialized = false;
    /**
     * Values set before initialize; initialize applies them.
     */
    private ContentValues pendingValues;

    public InlineEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract EditorController createController(Activity activity, Long itemId, View view);

    protected abstract EditText getInitialFocusEditText();

    /**
     * Reports the controller's save to the save listener.
     */
    public abstract void onSaveComplete(EditorController editor, boolean saved);

    @Override
    protected ContentEditor createEditor(final Activity activity, final Long id, final View view) {
        return createController(activity, id, view);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Creates the controller for the item {@code itemId} (null for a new one) and focuses the
     * first field. Values given here, or else set before, fill the fields.
     */
    public void initialize(Activity activity, Long itemId, boolean initialLoad, ContentValues values) {
        // Set first: bind hands the values to setValues.
        initialized = true;
        bind(activity, itemId, initialLoad, values != null ? values : pendingValues);
        getInitialFocusEditText().requestFocus();
    }

    @Override
    public void setValues(ContentValues values) {
        if (initialized) {
            super.setValues(values);
        } else {
            pendingValues = values;
        }
    }

    public void cleanUp() {
        unregisterObserver();
    }

    public void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    @Override
    public void onSaved(ContentEditor editor, boolean result) {
        onSaveComplete((EditorController) editor, result);
    }
}
