package com.garrobex.tasksnotes.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.contenteditor.ContentEditor;
import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * Editor view base that keeps the title cursor at the end, shows the keyboard for new items, saves
 * tag visibility, and drops unmatched ENTER releases.
 */
public abstract class TaskNotesEditorView extends ContentEditorView {

    /**
     * Will hold a reference to the {@link EditText} that holds the title of the item.
     */
    private final EditText titleView;

    /**
     * Will hold the {@link TagsProperty} that should be used to display
     * tags for this item.
     */
    private final TagsProperty tagsView;

    /**
     * Will be set to <code>true</code> if an "ENTER" key down event has been handled
     * and an "ENTER KEY UP" event should also be handled, <code>false</code> if it should be ignored.
     */
    private boolean enterKeyDown = false;

    /**
     * The number of times we've attempted to request focus and show the VKB.
     */
    private int focusRetryCount = 0;

    /**
     * Constructor.
     *
     * @param context The view's context
     * @param attrs The attribute set used to set the required attributes for this view.
     */
    public TaskNotesEditorView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        // Subclass hooks are called from the constructor, before subclass fields are initialized,
        // so their implementations cannot rely on those fields.
        this.titleView = getTitleEditText();
        this.tagsView = getTagsView();
    }

    @Override
    public void bind(final Activity activity, final Long itemId,
                           final boolean isNewItem, final ContentValues defaultValues) {

        super.bind(activity, itemId, isNewItem, defaultValues);

        // Move the cursor to the end of the title and show the IME for new items.
        moveCursorToTitleEnd();
        // The keyboard is requested only for new items.
        if (isNew()) {
            requestFocusAndShowKeyboard(titleView);
        }

    }

    @Override
    public void setValues(final ContentValues values) {

        super.setValues(values);

        // Move the cursor to the end of the title.
        moveCursorToTitleEnd();
    }

    @Override
    public void onLoaded(final ContentEditor details, final boolean isNewItem) {

        super.onLoaded(details, isNewItem);

        // Move the cursor to the end of the title.
        if (isNewItem) {
            moveCursorToTitleEnd();
        }
    }

    /**
     * A null tags view is ignored.
     */
    public void setTagsVisible(boolean visible) {
        if (tagsView != null) {
            tagsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // These keys must match onRestoreInstanceState and restoreContentState exactly, including their
        // different prefixes.
        state.putParcelable("tasks_notes_editor_view.super", super.onSaveInstanceState());
        state.putInt("task_notes_editor_view.tags_visibility",
                tagsView.getVisibility());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof Bundle) {
            Bundle b = (Bundle) state;
            if (b.containsKey("tasks_notes_editor_view.super")) {
                super.onRestoreInstanceState(b.getParcelable("tasks_notes_editor_view.super"));
            }
            if (b.containsKey("task_notes_editor_view.tags_visibility")) {
                // Any saved value other than View.VISIBLE restores as GONE.
                setTagsVisible(b.getInt("task_notes_editor_view.tags_visibility") == View.VISIBLE);
            }
        }
    }

    @Override
    public void restoreContentState(Parcelable savedInstanceState) {
        if (savedInstanceState instanceof Bundle) {
            Bundle state = (Bundle) savedInstanceState;
            if (state.containsKey("tasks_notes_editor_view.super")) {
                super.restoreContentState(state.getBundle("tasks_notes_editor_view.super"));
            }
        }
        // If the tags text field has focus after restore, the keyboard is requested for it again.
        if (tagsView.getTextView().hasFocus()) {
            requestFocusAndShowKeyboard(tagsView.getTextView());
        }
    }

    /**
     * Will move the EditText cursor to the end of the title.
     */
    private void moveCursorToTitleEnd() {

        titleView.setSelection(titleView.length());
    }

    private void requestFocusAndShowKeyboard(final View view) {
        // Retries every 100 ms until the keyboard is shown, at most 20 attempts.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                boolean shown = TaskNotesUtils.showSoftKeyboard(getContext(), view);
                if (!shown) {
                    Logger.info("TNEditorView", "VKB didn't get shown. Trying again.");
                    focusRetryCount++;
                    if (focusRetryCount < 20) {
                        requestFocusAndShowKeyboard(view);
                    } else {
                        focusRetryCount = 0;
                    }
                } else {
                    focusRetryCount = 0;
                }
            }
        }, focusRetryCount == 0 ? 0 : 100);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A dropped ENTER release still returns true, so it is consumed without reaching super.
        boolean dispatched = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            int action = event.getAction();
            // Releases of the ENTER key that didn't have a corresponding handled key press
            // aren't dispatched. We keep track of whether or not we've handled a key press,
            // and if so, we handle the corresponding key up.
            if (action != KeyEvent.ACTION_UP || enterKeyDown) {
                if (action == KeyEvent.ACTION_DOWN) {
                    enterKeyDown = true;
                } else if (action == KeyEvent.ACTION_UP) {
                    enterKeyDown = false;
                }
                dispatched = dispatchKeyEventToSuper(event);
            }
        } else {
            dispatched = dispatchKeyEventToSuper(event);
        }
        return dispatched;
    }

    private boolean dispatchKeyEventToSuper(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    protected abstract EditText getTitleEditText();
    protected abstract TagsProperty getTagsView();
}
