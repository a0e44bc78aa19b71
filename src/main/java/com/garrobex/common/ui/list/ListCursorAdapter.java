package com.garrobex.common.ui.list;

import android.database.Cursor;

import com.garrobex.common.filter.CursorFilter;
import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.list.swipe.SwipeItem;
import com.garrobex.widget.listview.BBListView;

/**
 * An Adapter that holds, adapts and provides access to a list of Cursor rows.
 *
 * @see android.widget.CursorAdapter
 */

public abstract class ListCursorAdapter extends BBListView.Adapter<BBListView.ViewHolder> {
  /**
   * Sets the cursor's loader
   *
   * @param loader loader
   */
  public abstract void setCursorLoader(final CursorFilter<Cursor> loader);

  /**
   * Registers a CursorFilter with the adapter.
   *
   * @param filter the filter
   * @deprecated Use {@link #setCursorLoader(CursorFilter)} instead.
   */
  @Deprecated
  public abstract void registerCursorCallbacks(final CursorFilter<Cursor> filter);

  /**
   * Removes the previously registered CursorFilter from the adapter.
   *
   * @param filter the filter
   * @deprecated Use {@link #setCursorLoader(CursorFilter)} instead.
   */
  @Deprecated
  public abstract void unregisterCursorCallbacks(final CursorFilter<Cursor> filter);

  /**
   * Set Swipe Callbacks.
   *
   * @param callback the callbacks
   */
  protected abstract void setSwipeCallbacks(final SwipeCallbacks callback);

  /**
   * Select an item at the given position.
   *
   * @param position position
   */
  public abstract void selectItem(int position);

  /**
   * Retrieve the position of the header of the section holding the specified position.
   *
   * @param position Position in the list
   * @return the start position of that section.
   */
  public abstract int getSectionStart(int position);

  /**
   * Retrieve the element at the supplied position.
   *
   * @param position the position
   * @return the Object at the specified position.
   */
  protected abstract Object getItem(int position);

  /**
   * Sets a listener for changes in the load state.
   *
   * @param callback callback
   */
  protected abstract void setLoadStateListener(final LoadStateListener callback);

  /**
   * Listener that listens for Load State changes.
   */
  public interface LoadStateListener {
    /**
     * A load state change has occurred.
     *
     * @param loading True if the list is currently loading, false otherwise.
     */
    void onLoadStateChanged(final boolean loading);
  }

  /**
   * Listener that listens to load events within the cursor.
   */
  public interface LoadCallbacks {
    /**
     * A cursor load has been initiated.
     */
    public void onLoadStarted();

    /**
     * The cursor has finished loading data.
     */
    public void onLoadFinished();
  }

  /**
   * Listener which listens for events in swipe interactions.
   */
  public interface SwipeCallbacks {

    /**
     * Obtain the swipe layout configuration for an object in the adapter.
     *
     * @param object The object in the adapter.
     * @return The swipe layout configuration.
     */
    public SwipeLayout.SwipeStatus getItemSwipeLayout(final Object object);

    /**
     * Set whether an item should be in an selected state or not.
     *
     * @param object The object that should be in a selected state.
     * @param selected True if the item is selected, false otherwise.
     */
    public void setItemSelected(final Object object, final boolean selected);

    /**
     * Specify state to an item which is being bound to the adapter.
     *
     * @param item The {@link SwipeItem} to set state on.
     * @param object The object that is being bound to the swipe item.
     */
    public void onItemBound(final SwipeItem item, final Object object);

    /**
     * An {@link SwipeItem} has been swiped left or right.
     * @param item The swipe item that holds the view that was swiped.
     * @param object The object associated with the position of the view that was swiped.
     */
    public void onItemSwiped(final SwipeItem item, final Object object);

    /**
     * An {@link SwipeItem} has been swiped into a "dismissed" state.
     * @param item The swipe item that holds the view that was dismissed.
     * @param object The object associated with the position of the view that will be dismissed.
     */
    public void onItemDismissed(final SwipeItem item, final Object object);

    /**
     * A view has since been removed.
     *
     * @param object The object associated with the view's position that has been removed.
     */
    public void onItemRemoved(final Object object);

    /**
     * A view has since been restored.
     *
     * @param object The object associated with the view's position that has been restored.
     */
    public void onItemRestored(final Object object);

    /**
     * An {@link SwipeItem} has expanded.
     * @param item The swipe item that holds the view that was expanded.
     * @param object The object associated with the position of the view that will be expanded.
     */
    public void onItemExpanded(final SwipeItem item, final Object object);

    /**
     * An {@link SwipeItem} has collapsed.
     * @param item The swipe item that holds the view that was collapsed.
     * @param object The object associated with the position of the view that will be collapsed.
     */
    public void onItemCollapsed(final SwipeItem item, final Object object);
  }
}
