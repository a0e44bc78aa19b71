/*
 * Handles menu actions chosen while tasks are multi-selected in the list, on top of the selection
 * state kept by MultiSelectHandler. onMenuItemSelected sends the item to handleMenuItem. For the
 * delete item, handleMenuItem passes the selected items to TaskDeleter along with the adapter, the
 * query and the fragment manager. When an item is handled, the fragment's selection is cleared
 * afterwards. The query manager, adapter and fragment are checked for null at construction.
 */
package com.garrobex.tasks.ui.list;

import android.content.Context;
import android.view.MenuItem;

import com.garrobex.common.ui.list.BbListFragment;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.TaskDeleter;
import com.garrobex.tasksnotes.ui.list.MultiSelectHandler;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

/**
 * Controller for the task list.
 */
public class TaskActionHandler extends MultiSelectHandler {

    private final TaskQueryManager taskQuery;
    private final TasksListAdapter taskAdapter;
    private final BbListFragment fragment;

    public TaskActionHandler(final Context context, final TaskQueryManager queryManager,
                             final TasksListAdapter adapter, final BbListFragment listFragment) {
        super(context);

        Preconditions.requireNonNullWithMessage(queryManager, "Content query manager cannot be null.");
        Preconditions.requireNonNullWithMessage(adapter, "Cursor adapter cannot be null.");
        Preconditions.requireNonNullWithMessage(listFragment, "Fragment cannot be null.");

        taskQuery = queryManager;
        taskAdapter = adapter;
        fragment = listFragment;
    }

    /**
     * Selection is cleared after any handled item, including a delete with nothing selected; an
     * unhandled id leaves it intact.
     */
    public boolean onMenuItemSelected(final MenuItem m) {
        final boolean handled = handleMenuItem(m);
        if (handled) {
            fragment.clearSelection();
        }

        return handled;
    }

    /**
     * Processes the selected item.
     *
     * @param menuItem The selected menu item.
     * @return {@code true} if a result arises from the selected menu item; {@code false} otherwise.
     */
    private boolean handleMenuItem(final MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {

            case R.id.menu_delete:
                // With an empty selection no delete dialog is shown, yet the item still counts as
                // handled.
                if (!selectedItems.isEmpty()) {
                    TaskDeleter.deleteTasksWithDialog(taskAdapter, taskQuery, selectedItems, mContext, fragment.getFragmentManager());
                }
                handled = true;
                break;
        }
        return handled;
    }
}
