/*
 * Sort option for tasks by state, which passes the key "state" to AbstractListItem and keeps the
 * given context in a field.
 */
package com.garrobex.tasks.ui.list;

import android.content.Context;

import com.garrobex.tasksnotes.ui.list.AbstractListItem;

public class SortByState extends AbstractListItem {

    private Context mContext;

    /**
     * Sort tasks by state.
     */
    public SortByState (final Context context) {
        super("state");
        mContext = context;
    }

}
