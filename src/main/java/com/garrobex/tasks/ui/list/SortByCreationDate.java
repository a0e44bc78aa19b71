package com.garrobex.tasks.ui.list;

import android.content.Context;

import com.garrobex.tasksnotes.ui.list.AbstractListItem;

/**
 * The sorting method ordering tasks by their creation date.
 */
public class SortByCreationDate extends AbstractListItem {

    private final Context mContext;

    public SortByCreationDate(final Context context) {
        // The key "creation_date" matches a column that TaskListController.initProjections adds to
        // the query.
        super("creation_date");
        mContext = context;
    }
}
