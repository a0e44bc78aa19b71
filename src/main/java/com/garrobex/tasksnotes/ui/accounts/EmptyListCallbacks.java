package com.garrobex.tasksnotes.ui.accounts;

import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.ui.list.SelectionCallback;

/**
 * A {@link SelectionCallback} which does no selections
 * and handles no menu actions.
 */
public class EmptyListCallbacks implements SelectionCallback {

    // do nothing
	@Override
    public void resetSelection() { }

	@Override
    public void removeSelection(Object object) { }

	@Override
    public boolean isSelectable(Object object) {
        // No row can ever be selected, so removeSelection and resetSelection have nothing to undo.
        return false;
    }

    /**
     * Prepare a {@link Menu} for display.
     *
     * @param menu The menu to prepare.
     * @return Always true.
     */
    @Override
    public boolean prepareMenu(Menu menu) {
        // No menu items are added or changed.
        return true;
    }

    /**
     * Handle a menu item being clicked.
     *
     * @param item Menu item to process.
     * @return Always true.
     */
    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        return true;
    }
}
