/*
 * Builds the menu entries for a selection by asking the package manager which activities can view
 * each requested item, keeping only the activities that every item resolved to. Each surviving
 * activity's per-item details are merged into one entry. Callers reset and add items, then call
 * getMenuItems, which also attaches the details handler if one is set, and pass its result to
 * populateMenu.
 */
package com.garrobex.menu.builder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the contextual menu of a selection: one item for each activity that can view every
 * selected item, merged across the selection into multi-intent items.
 */
public class MenuBuilder {
    /**
     * Kept across calls until reset; getMenuItems reads it without clearing it.
     */
    private final List<RequestedItem> requestedItems = new ArrayList<>();
    private MenuItemDetails.DetailsHandler detailsHandler;

    public void setDetailsHandler(final MenuItemDetails.DetailsHandler handler) {
        detailsHandler = handler;
    }

    public void reset() {
        requestedItems.clear();
    }

    public void addRequestedItems(final List<RequestedItem> items) {
        requestedItems.addAll(items);
    }

    public List<MenuItemDetails> getMenuItems(final Context context) {
        // Null until the first item is processed, meaning "nothing to intersect with yet" rather
        // than an empty intersection.
        Map<String, MenuItemDetails> merged = null;
        for (final RequestedItem item : requestedItems) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(item.getItem(), item.getMimeType());
            final Map<String, MenuItemDetails> found = new LinkedHashMap<>();
            for (final ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                // Package plus class name identifies the activity; its hash becomes the item id,
                // so the id is the same for that activity across calls.
                final String name = info.activityInfo.packageName + "/" + info.activityInfo.name;
                final Intent target = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                final MenuItemDetails details = new MenuItemDetails(target, name.hashCode(),
                        info.activityInfo.packageName, info.loadLabel(context.getPackageManager()), info.getIconResource());
                details.setProfile(item.getProfile());
                // Activities absent from the earlier result are stored as null and dropped below.
                // Example: item A resolves to X and Y, item B to Y and Z, so only Y is kept,
                // holding A's and B's details merged.
                found.put(name, merged == null ? details
                        : merged.containsKey(name) ? MenuItemDetails.mergeItems(context, merged.get(name), details) : null);
            }
            found.values().removeIf(details -> details == null);
            // Entry order follows the latest item's query results.
            merged = found;
        }
        // With no requested items the result is empty.
        final List<MenuItemDetails> result = merged == null ? new ArrayList<MenuItemDetails>() : new ArrayList<>(merged.values());
        if (detailsHandler != null) {
            for (final MenuItemDetails details : result) {
                details.addListener(detailsHandler);
            }
        }
        return result;
    }

    public static void populateMenu(final Context context, final Menu menu, final List<MenuItemDetails> items) {
        if (menu != null) {
            for (final MenuItemDetails details : items) {
                details.addToMenu(menu, context);
            }
        }
    }
}
