/*
 * Tracks a multi-selection of list rows, each read from a cursor into an ItemInfo, and tells
 * registered listeners when selection mode turns on or off. The first addItem on an empty
 * selection notifies listeners with true before the row is read. removeItem drops the matching
 * ItemInfo and, once the list is empty, calls clearSelection, which notifies listeners with false.
 * The selected list survives recreation through onSaveInstanceState and onRestoreInstanceState,
 * which share one Bundle key.
 */
package com.garrobex.tasksnotes.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.tasksnotes.ui.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectHandler {

    protected final Context mContext;

    /**
     * A listener that is already registered, judged by equals, is not added again, so it gets one
     * callback per change.
     */
    private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

    /**
     * Not final because onRestoreInstanceState replaces the whole list object rather than
     * refilling it.
     */
    protected ArrayList<ItemInfo> selectedItems = new ArrayList<ItemInfo>();

    public MultiSelectHandler(Context context) {
        Preconditions.requireNonNullWithMessage(context, "Context must not be null.");
        mContext = context;
    }

    public void addSelectionListener(SelectionListener listener) {
        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    private void notifySelectionListeners(boolean enabled) {
        for (SelectionListener l : selectionListeners) {
            l.onSelectionChanged(this, enabled);
        }
    }

    /**
     * Only notifies listeners and leaves selectedItems untouched; the result is always true.
     */
    public boolean enableSelection() {
        notifySelectionListeners(true);
        return true;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifySelectionListeners(false);
    }

    public boolean addItem(Object cursor) {
        if (!(cursor instanceof Cursor)) {
            return false;
        }
        if (selectedItems.isEmpty()) {
            enableSelection();
        }
        if (cursor instanceof Cursor) {
            Cursor c = ((Cursor) cursor);
            // A cursor with no columns or no rows produces no item, and addItem returns false.
            if (c.getColumnCount() > 0 && c.getCount() > 0) {
                ItemInfo item = ItemInfo.fromCursor((Cursor) cursor, mContext);
                selectedItems.add(item);
                return true;
            }
        }
        return false;
    }

    public void removeItem(Object cursor) {
        if (cursor instanceof Cursor) {
            Cursor c = ((Cursor) cursor);
            if (c.getColumnCount() > 0 && c.getCount() > 0) {
                final ItemInfo item = ItemInfo.fromCursor((Cursor) cursor, mContext);
                // List.remove matches by equals, so the newly built ItemInfo must equal the stored
                // one for anything to be removed.
                selectedItems.remove(item);
            }
        }
        // This runs even when the argument is not a Cursor, so removeItem on an empty selection
        // still notifies listeners with false.
        if (selectedItems.isEmpty()) {
            clearSelection();
        }
    }

    public void onCreateContextMenu(MenuInflater inflater, Menu menu) {
        // Inflates only when the menu shows no visible items, so repeated calls do not add the
        // entries twice; a null inflater is replaced by one built from the stored context.
        if (!menu.hasVisibleItems()) {
            MenuInflater menuInflater = inflater != null ? inflater : new MenuInflater(mContext);
            menuInflater.inflate(R.menu.tasksnotesui_context_menu, menu);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // An empty selection writes nothing, so a later restore keeps whatever list is current.
        if (!selectedItems.isEmpty()) {
            outState.putParcelableArrayList("multi_select_handler.items_to_delete", selectedItems);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("multi_select_handler.items_to_delete")) {
            selectedItems = savedInstanceState.getParcelableArrayList("multi_select_handler.items_to_delete");
        }
    }

    public interface SelectionListener {

        void onSelectionChanged(MultiSelectHandler handler, boolean active);
    }
}
