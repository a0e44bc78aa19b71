package com.garrobex.common.ui.list;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A callback to manage cab specific lifecycle management.
 *
 */
public interface SelectionCallback {

    /**
     * Check if the given item is selectable.
     *
     * @param item the item.
     * @return true if the item is selectable.
     */
    boolean isSelectable(Object item);

    /**
     * ListFragment calls this on a MenuServiceCab when an already selected item is clicked again
     * in multi-select mode.
     */
    void removeSelection(Object item);

    /**
     * Prepares the menu for display.
     *
     * @param menu the menu.
     * @return true if the menu has been changed.
     */
    boolean prepareMenu(Menu menu);

    /**
     * Notification that a menu item has been selected.
     *
     * @param menuItem the selected item.
     * @return true if the item has been handled.
     */
    boolean onMenuItemClicked(MenuItem menuItem);

    /**
     * The user has ended the selection.
     */
    void resetSelection();
}
