package com.garrobex.tasksnotes.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers of the editors; showing the keyboard is {@link TaskNotesUtils#showSoftKeyboard}.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static boolean hideKeyboard(final Context context, final View view) {
        // Returns whether the input method manager accepted the request.
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
