/*
 * A list item that passes its text to AbstractListItem and keeps a required context and the
 * tintColour argument as resId.
 */
package com.garrobex.tasksnotes.ui.list;

import android.content.Context;

import com.garrobex.common.ui.util.Preconditions;

public class TextListItem extends AbstractListItem {

    private final int resId;
    private final Context mContext;

    public TextListItem(Context context, String text, int tintColour) {
        super(text);
        Preconditions.requireNonNull(context);
        mContext = context;
        resId = tintColour;
    }

}
