package com.garrobex.tasksnotes.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * The quick entry bar above the list. Inactive, it shows a hint with the suggested text (the
 * search text it is given); a tap activates it, which puts an inline editor in its place until the
 * editor saves or cancels.
 */
public abstract class QuickEntryView extends FrameLayout implements View.OnClickListener, TextCallback {

    private final int savedMsg;
    private String suggestedText = "";

    /**
     * @param savedMsg String shown when the inline editor saved.
     * @param deletedMsg String for a deleted item; the inline editor only adds items.
     */
    public QuickEntryView(Context context, AttributeSet attrs, int savedMsg, int deletedMsg) {
        super(context, attrs);
        this.savedMsg = savedMsg;
        setOnClickListener(this);
        setActive(false);
    }

    protected abstract InlineEditorView createInlineEditor();

    protected abstract View createInactiveView();

    protected abstract void updateHint(String suggestedText);

    public String getSuggestedText() {
        return suggestedText;
    }

    /**
     * The search text becomes the suggested text.
     */
    @Override
    public void onText(String value) {
        suggestedText = value == null ? "" : value;
        updateHint(suggestedText);
    }

    public void setActive(boolean active) {
        removeAllViews();
        if (active) {
            final InlineEditorView editor = createInlineEditor();
            editor.setOnSaveListener(new InlineEditorView.OnSaveListener() {
                @Override
                public void onSave(InlineEditorView view, boolean success) {
                    if (success) {
                        Toast.makeText(getContext(), savedMsg, Toast.LENGTH_SHORT).show();
                    }
                    view.cleanUp();
                    setActive(false);
                }
            });
            editor.setOnCancelListener(new InlineEditorView.OnCancelListener() {
                @Override
                public void onCancel(InlineEditorView view) {
                    view.cleanUp();
                    setActive(false);
                }
            });
            addView(editor);
            editor.initialize((Activity) getContext(), null, false, null);
        } else {
            addView(createInactiveView());
            updateHint(suggestedText);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            setActive(true);
        }
    }

    /**
     * Starts the editor from {@code context}, an activity, which gets its result.
     */
    protected void startEditorForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
