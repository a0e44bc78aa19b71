package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.widget.BaseAdapter;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * Delegate interface used by the list fragment.
 *
 */
public interface ListFragmentHost  extends Delegate {

    /**
     * The layout used to display the list.
     *
     */
    public static enum LayoutType {
            LIST,
            GRID,
            STICKY_LIST,
            TREE,
            /**
             * ListFragment has no layout case for this value, so it falls back to the plain list
             * layout.
             */
            BB_STICKY_LIST,
            /**
             * Uses the plain tree layout when the layout direction is right-to-left.
             */
            TREEHSCROLL
    }

    /**
     * Called when an item within the list is clicked.
     *
     * @param itemObject the adapter item that was clicked.
     */
    void onItemClicked(Object itemObject);

    /**
     * Called when an item within the list is long clicked.
     *
     * @param itemObject the adapter item that was clicked.
     */
    void onItemLongClicked(Object itemObject);

    /**
     * @return the selection callback for this view.
     */
    SelectionCallback getSelectionCallback();

    /**
     * Returns the layout to use.
     *
     * @return the layout type.
     */
    LayoutType getLayoutType();

    /**
     * @return the adapter used to populate the list view.
     */
    BaseAdapter getAdapter();

    /**
     * Initializes the loader.
     * @param manager the loader manager.
     * @param id      the loader id.
     */
    void initLoader(LoaderManager manager, int id);
    /**
     * Restarts the loader.
     * @param manager the loader manager.
     * @param id      the loader id.
     */
    void restartLoader(LoaderManager manager, int id);
}
