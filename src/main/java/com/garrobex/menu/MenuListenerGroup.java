package com.garrobex.menu;

import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to combine a group of OnMenuItem listeners. No combining
 * logic is performed. All listeners will get notified if any of the
 * member items are clicked. It is allowed for a source to install multiple
 * listeners.
 *
 */
public class MenuListenerGroup implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, MenuItemDetails.DetailsHandler{

    private ArrayList<MenuItem.OnMenuItemClickListener> menuItemListeners = null;
    private ArrayList<View.OnClickListener> clickListeners = null;
    private ArrayList<MenuItemDetails.DetailsHandler> detailsHandlers = null;

    public MenuListenerGroup() {
        menuItemListeners = new ArrayList<MenuItem.OnMenuItemClickListener>();
        clickListeners = new ArrayList<View.OnClickListener>();
        detailsHandlers = new ArrayList<MenuItemDetails.DetailsHandler>();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Listener return values are ignored.
        for (MenuItem.OnMenuItemClickListener listener : menuItemListeners) {
            listener.onMenuItemClick(item);
        }
        // Always return false to allow the default path to run.
        return false;
    }

    @Override
    public void onClick(View view) {
        for (View.OnClickListener listener : clickListeners) {
            listener.onClick( view );
        }
    }

    @Override
    public boolean handle(MenuItemDetails itemDetails) {
        boolean handled = false;
        for (MenuItemDetails.DetailsHandler handler : detailsHandlers) {
            // The handler is called before the || test, so every handler runs even after one
            // returns true. The result is true if any handler returned true.
            handled = handler.handle(itemDetails) || handled;
        }
        return handled;
    }

    public void addHandler(MenuItemDetails.DetailsHandler details) {
        // Duplicates are allowed. The same handler added twice is called twice.
        detailsHandlers.add(details);
    }

    public List<MenuItemDetails.DetailsHandler> getHandlers() {
        // Callers get the live list, so changes through it affect every item sharing this group.
        return detailsHandlers;
    }

    public void clearHandlers() {
        detailsHandlers.clear();
    }
}
