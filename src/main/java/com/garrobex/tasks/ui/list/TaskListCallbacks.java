package com.garrobex.tasks.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.ui.list.SelectionCallback;
import com.garrobex.common.ui.list.BbListFragment;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

/**
 * Callbacks to handle the display of the list fragments CAB and toggle for selecting
 * and deselecting items in the list.
 */
class TaskListCallbacks implements SelectionCallback {
    /**
     * This class owns the action handler; TaskListController reaches it through getController.
     */
    private final TaskActionHandler controller;

    public TaskListCallbacks(final Context context, final TaskQueryManager taskQuery,
                             final TasksListAdapter adapter, final BbListFragment fragment) {
        controller = new TaskActionHandler(context, taskQuery, adapter, fragment);
    }

    /**
     * Get the controller for the selected tasks.
     */
    public TaskActionHandler getController() {
        return controller;
    }

    /**
     * Asks the controller whether the item can be selected.
     *
     * @param item the cursor containing all the task details.
     * @return {@code true} if the item is selectable.
     */
    @Override
    public boolean isSelectable(final Object item) {
        return controller.addItem(item);
    }

    /**
     * Remove an item from being selected
     */
    @Override
    public void removeSelection(final Object item) {
        controller.removeItem(item);
    }

    /**
     * Clears all selected items
     */
    @Override
    public void resetSelection() {
        controller.clearSelection();
    }

    @Override
    public boolean prepareMenu(final Menu menu) {
        // Passes null as the first argument and always reports the menu as prepared.
        controller.onCreateContextMenu(null, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClicked(final MenuItem item) {
        // The handler clears the fragment's selection when it handles the item.
        return controller.onMenuItemSelected(item);
    }

    /**
     * Store information on the selected items.
     */
    public void onSaveInstanceState(final Bundle outState) {
        // The selection state is persisted by the handler; these two methods only forward to it.
        controller.onSaveInstanceState(outState);
    }

    /**
     * Restore information on the selected items.
     */
    public void onRestoreInstanceState(final Bundle savedState) {
        controller.onRestoreInstanceState(savedState);
    }
}
