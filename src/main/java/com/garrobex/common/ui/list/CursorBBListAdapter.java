/*
 * Binds a BBListView to the ListStateHelper base, passing Cursor.class so the helper works with
 * Cursor items.
 */
package com.garrobex.common.ui.list;

import android.database.Cursor;

import com.garrobex.widget.listview.BBListView;

/**
 * Implementation for using a custom BBListView
 *
 */
public class CursorBBListAdapter extends ListStateHelper<Cursor> {

    public CursorBBListAdapter(BBListView listView) {
        super(Cursor.class, listView);
    }

}
