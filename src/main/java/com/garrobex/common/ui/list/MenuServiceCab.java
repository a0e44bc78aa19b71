package com.garrobex.common.ui.list;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.log.Logger;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.builder.MenuBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation for a list based selection callback which uses the Service menu.
 * <p/>
 * When an item for invoking the menu has been identified, one of the isSelectable methods
 * can be invoked. The selected items are stored in a list and can be retrieved using the
 * getSelectedItems method.
 */
public abstract class MenuServiceCab implements SelectionCallback {

  /**
   * Merged into one builder handler only when the builder is created. Handlers added later take
   * effect only after the builder is recreated.
   */
  private ArrayList<MenuItemDetails.DetailsHandler> menuItemDetails =
      new ArrayList<MenuItemDetails.DetailsHandler>();

  protected List<RequestedItem> selectedItems;
  protected MenuBuilder menuLoader;
  private MenuLoadTask loadTask;
  protected Context mContext;
  private boolean selectionChanged;
  private boolean selectionCleared;

  /**
   * Adds an object to the selection if it was not previously selected.
   *
   * @param obj The object to select.
   * @return True if the object was added to the selection, false otherwise.
   */
  @Override
  public boolean isSelectable(final Object obj) {
    // Duplicates are matched by getId. A pending change (a removal) is kept, so the next load
    // still sends the whole selection.
    boolean selectable = false;
    if (obj != null) {
      final RequestedItem ri = toRequestedItem(obj);
      if ((ri != null) && !isSelected(ri)) {
        selectable = true;
        ensureSelectedList();
        selectedItems.add(ri);
      }
    }

    if (!selectable) {
      Logger.log("AbstractMenuServiceCabD", "Selected item could not be added");
    }

    return selectable;
  }

  private void ensureSelectedList() {
    if (this.selectedItems == null) {
      this.selectedItems = new ArrayList<RequestedItem>();
    }
  }

  /**
   * Allows for settings the entire selection to the selections list passed
   * in.
   *
   * @param items List<RequestedItem>
   */
  public void setSelectedItems(final List<RequestedItem> items) {
    if (items != null) {
      ensureSelectedList();
      // The caller's list is kept, not copied, so later changes through either reference are
      // shared.
      this.selectedItems = items;
      selectionChanged = true;
      startLoading(null);
    }
  }

  /**
   * Method to remove an object from the selections list.
   */
  @Override
  public void removeSelection(final Object obj) {
    removeSelected(toRequestedItem(obj));
  }

  /**
   * Removes a currently selected item from the list
   */
  public void removeSelected(final RequestedItem ri) {
    if ((this.selectedItems != null) && (ri != null)) {
      for (final RequestedItem item : this.selectedItems) {
        if (item.getItem().equals(ri.getItem())) {
          // Breaking right after the removal avoids modifying the list while still iterating it.
          // Only the first match is removed.
          selectedItems.remove(item);
          selectionChanged = true;
          break;
        }
      }
    }
  }

  /**
   * Returns the list of selected items
   */
  public List<RequestedItem> getSelectedItems() {
    return selectedItems;
  }

  /**
   * Provided an object, this method will confirm if it is in the list
   */
  public boolean contains(Object obj) {
    return isSelected(toRequestedItem(obj));
  }

  /**
   * Provided a requested item, this method will confirm if it is in the list
   */
  public boolean isSelected(RequestedItem ri) {
    if (( selectedItems != null ) && ( ri != null ) ) {
      for( RequestedItem item : selectedItems ) {
        if( item.getItem().equals(ri.getItem()) ) {
          Logger.log("AbstractMenuServiceCabD", "Selected item already exists");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Resets the entire selections list and clears the service menu
   */
  @Override
  public void resetSelection() {
    if (this.selectedItems != null) {
      this.selectedItems.clear();
    }
    // An empty load drops the builder. The cleared flag is set after startLoading so the next load
    // resets the builder even if this one ran.
    selectionChanged = true;
    startLoading(null);
    selectionCleared = true;
  }

  /**
   * Obtain the number of items currently selected.
   *
   * @return The number of items selected.
   */
  public int getSelectedCount() {
    if (this.selectedItems != null) {
      return this.selectedItems.size();
    } else {
      return 0;
    }
  }

  /**
   * Retrieves the selected objects and builds out the menu items
   */
  private void startLoading(Menu menu) {
    if (this.selectedItems == null) {
      Logger.log("AbstractMenuServiceCabD", "No selected items");
      return;
    }

    List<RequestedItem> items;
    // After bulk changes the whole selection is sent; otherwise only the last added item.
    if (selectionChanged) {
      // All selected items
      items = new ArrayList<RequestedItem>(this.selectedItems);
    } else {
      // Last selected item
      items = new ArrayList<RequestedItem>();
      int count = this.selectedItems.size();
      if (count > 0) {
        items.add(this.selectedItems.get(count - 1));
      }
    }

    // Previous load already running
    if (loadTask != null) {
      // Attempt to cancel (incase it hasn't started yet)
      loadTask.cancel(false);
    }

    // Start loading
    loadTask = new MenuLoadTask(menu, selectionChanged | selectionCleared);
    // Tasks may run in parallel on the pool; the builder is guarded by the class lock below.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
    // Once sent, later loads send only the last added item to the builder that holds the rest.
    selectionChanged = false;
    selectionCleared = false;
  }

  @Override
  public boolean prepareMenu(Menu menu) {
    startLoading(menu);
    return true;
  }

  @Override
  public boolean onMenuItemClicked(MenuItem item) {
    return true;
  }

  /**
   * Called after a non-empty list of menu items has been loaded into the menu.
   */
  protected void onMenuItemsLoaded(List<MenuItemDetails> details) {}

  /**
   * Add an additional details handler to the menu service callback
   */
  public void addMenuItemDetails(final MenuItemDetails.DetailsHandler details) {
    if (!this.menuItemDetails.contains(details)) {
      this.menuItemDetails.add(details);
    }
  }

  /**
   * Checks if the menu builder exists and creates it if it does not exist.
   *
   * @return True if the menu builder was created, false otherwise.
   */
  private boolean ensureMenuBuilder() {
    boolean menuCreated = false;

    if (this.menuLoader == null) {
      this.menuLoader = new MenuBuilder();

      if (this.menuItemDetails.size() > 0) {
        // Every handler runs without short-circuiting; the result is true if any of them handled
        // the details.
        menuLoader.setDetailsHandler(new MenuItemDetails.DetailsHandler() {
          @Override
          public boolean handle(final MenuItemDetails details) {
            boolean handled = false;

            for (final MenuItemDetails.DetailsHandler callback : menuItemDetails) {
              final boolean current = callback.handle(details);
              handled = current ? true : handled;
            }

            return handled;
          }
        });
      }
      menuCreated = true;
    }

    return menuCreated;
  }

  /** Extension method to change list object into a meaningful requested item model */
  protected abstract RequestedItem toRequestedItem(Object obj);

  /**
   * {@link AsyncTask} implementation to load the menu items in the background.
   */
  private class MenuLoadTask extends AsyncTask<List<RequestedItem>, Object, List<MenuItemDetails>> {

    /** Target menu, if applicable */
    private Menu menu;

    /** The selection has changed (add or remove) */
    private boolean hasSelectionChanged;

    /**
     * Create menu load task
     * @param menu Target menu
     * @param selectionChanged The selection has changed (add or remove)
     */
    MenuLoadTask(Menu menu, boolean selectionChanged) {
      this.menu = menu;
      this.hasSelectionChanged = selectionChanged;
    }

    /**
     * Preparing the menu items (disabling until ready)
     */
    @Override
    protected void onPreExecute() {
      // Items stay disabled until the load completes. The menu is null when the load came from
      // selection changes.
      if (menu != null) {
        for (int i = 0; i < menu.size(); i++) {
          MenuItem item = menu.getItem(i);
          item.setEnabled(false);
        }
      }
    }

    /**
     * Method for building out a list of {@link RequestedItem} objects to pass to
     * the menu loader
     */
    @Override
    protected List<MenuItemDetails> doInBackground(List<RequestedItem>... params) {
      List<MenuItemDetails> menuItems = Collections.emptyList();

      List<RequestedItem> requestedItems = params[0];
      // One lock for all tasks so concurrent loads never touch menuLoader at once.
      synchronized (MenuLoadTask.class) {
        // An empty selection discards the builder so the next selection starts fresh.
        if (requestedItems.size() > 0) {
          // Create the menu builder
          if ((!ensureMenuBuilder()) && hasSelectionChanged) {
            // Using previous instance, but selected items have changed...
            menuLoader.reset();
          }

          menuLoader.addRequestedItems(requestedItems);

          if (!isCancelled()) {
            menuItems = menuLoader.getMenuItems(mContext);
          }
        } else {
          // Unset the menu builder since the selection is now empty.
          // Can create a new menu builder if the selection changes.
          menuLoader = null;
        }
      }

      return menuItems;
    }

    @Override
    protected void onPostExecute(List<MenuItemDetails> menuItems) {
      showMenuItems(menuItems);
    }

    protected void showMenuItems(List<MenuItemDetails> menuItems) {
      if (!isCancelled()) {
        // Clear existing menu items
        if (menu != null) {
          // The menu is cleared even when the new list is empty.
          menu.clear();
        }

        if (!menuItems.isEmpty()) {
          MenuBuilder.populateMenu(mContext, menu, menuItems);

          // Fire callback
          MenuServiceCab.this.onMenuItemsLoaded(menuItems);
        }

        // Cleared only by a task that was not cancelled.
        loadTask = null;
      }
    }
  }

}
