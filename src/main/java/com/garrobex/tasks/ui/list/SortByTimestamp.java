package com.garrobex.tasks.ui.list;

import android.content.Context;

import com.garrobex.tasksnotes.ui.list.AbstractListItem;

/**
 * The sorting method ordering tasks by their modification timestamp.
 */
public class SortByTimestamp extends AbstractListItem {

    private final Context mContext;

    public SortByTimestamp(final Context context) {
        super("timestamp");
        mContext = context;
    }
}
