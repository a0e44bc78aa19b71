package com.garrobex.common.ui.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.listview.BBListView;

/**
 * Base class which ties a List View to its adapter and resets the list state whenever the
 * adapter's data changes.
 *
 * @param <T> Type of the list items.
 */
public abstract class ListStateHelper<T> {
  protected BBListView listView;
  protected LinearLayoutManager layoutManager;

  private RecyclerView recyclerView;
  private boolean scrollEnabled = true;
  private Class<?> itemClass;
  private ListCursorAdapter listAdapter;
  private Resettable resetHandler;

  /**
   * Instantiates a new List State Helper.
   *
   * @param listItemClass the list item class
   * @param listView      the list view
   * @param resetter      the resetter
   */
  public ListStateHelper(final Class<T> listItemClass, final BBListView listView, final Resettable resetter) {
    itemClass = listItemClass;
    this.listView = listView;
    // Must be a RecyclerView with a LinearLayoutManager, or the casts throw.
    recyclerView = (RecyclerView) this.listView.getChildAt(0); // The list view's first child is its RecyclerView.
    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    itemClass = listItemClass;

    // LISTENERS
    listAdapter = (ListCursorAdapter) this.listView.getAdapter();
    listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        ListStateHelper.this.resetHandler.reset();
      }
    });

    // Without a resetter, a ChoiceModeResetter is used.
    resetHandler = (resetter == null) ? new ChoiceModeResetter(this.listView, layoutManager) : resetter;
  }

  /**
   * Instantiates a new List State Helper.
   *
   * @param listItemClass the list item class
   * @param listView      the list view
   */
  public ListStateHelper(final Class<T> listItemClass, final BBListView listView) {
    this(listItemClass, listView, null);
  }

  /**
   * Sets whether the list is enabled for scrolling or not.
   *
   * @param enabled true is scrollable, false if not.
   */
  protected void setScrollEnabled(final boolean enabled) {
    scrollEnabled = enabled;
  }
}
