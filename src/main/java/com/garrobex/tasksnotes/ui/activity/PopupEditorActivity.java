package com.garrobex.tasksnotes.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrobex.tasksnotes.ui.details.BasePopupActivity;
import com.garrobex.tasksnotes.ui.list.InlineEditorView;

/**
 * An activity that shows an inline editor in a card over the screen that started it, and gives
 * that screen the result the details editor gives: a save finishes with RESULT_OK, a cancel with
 * RESULT_CANCELED.
 */
public abstract class PopupEditorActivity extends BasePopupActivity {

    protected abstract View getCardView();

    protected abstract InlineEditorView getInlineEditor();

    /**
     * @return {@code true} if the editor pops up over the screen that started it.
     */
    protected abstract boolean isPopupEditor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The popup's own theme lacks the app theme's attributes that the editor's layout reads;
        // they are added without replacing the popup's.
        final int appTheme = getApplicationInfo().theme;
        if (appTheme != 0) {
            getTheme().applyStyle(appTheme, false);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Finishes with the extras that the list reads from a details result.
     */
    protected void onEditorSaved(boolean success) {
        final Intent data = new Intent();
        data.putExtra("key_extra_is_item_saved", success);
        data.putExtra("key_extra_is_creating_new", true);
        setResult(RESULT_OK, data);
        finish();
    }

    protected void onEditorCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
