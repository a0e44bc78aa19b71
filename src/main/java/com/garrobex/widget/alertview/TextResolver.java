package com.garrobex.widget.alertview;

import android.content.Context;
import android.text.TextUtils;

/**
 * Picks an alert's text: the given text, or else the string resource, or else nothing.
 */
final class TextResolver {

    private final Context context;

    TextResolver(final Context context) {
        this.context = context;
    }

    CharSequence resolve(final CharSequence text, final int resId) {
        if (!isEmpty(text)) {
            return text;
        }
        return resId != 0 ? context.getText(resId) : "";
    }

    static boolean isEmpty(final CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
