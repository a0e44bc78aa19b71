package com.garrobex.menu;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public final class MenuItemUtils {

    /**
     * A static test for determining if two Intents should be combined if they carry data with same valueType.
     *
     * @param itemOne - first item to compare.
     * @param itemTwo - second item to compare.
     * @return true if types and source packages are non-null and matching
     */
    static boolean sameTypeAndSource(Context context, MenuItemDetails itemOne, MenuItemDetails itemTwo) {
        // getSourcePackage resolves Infrastructure defaults first, so two blank items compare
        // equal on that package. The type is the intent's MIME type.
        return (itemOne.getIntent().getType() != null
                && itemTwo.getIntent().getType() != null
                && itemOne.getSourcePackage(context) != null
                && itemTwo.getSourcePackage(context) != null
                && TextUtils.equals(itemOne.getSourcePackage(context),
                itemTwo.getSourcePackage(context))
                && TextUtils.equals(itemOne.getIntent().getType(),
                itemTwo.getIntent().getType()));
    }

    /**
     * A static test for determining if two MenuItemDetails should be combined if they carry the same label.  This is a convenience
     * function - simply tests whether labels between the intent of one MenuItemDetails
     * and a intent of a second are equal. They do not need to come from the same source.
     *
     * @param itemOne - first item to compare.
     * @param itemTwo - second item to compare.
     * @return true if the first label is non-null and both labels match
     */
    static boolean sameLabel(MenuItemDetails itemOne, MenuItemDetails itemTwo) {
        // Only a non-null string label in itemOne can match. Two items labelled only by resource
        // id always give false here.
        return (itemOne.getNonLocalizedLabel() != null
                && itemTwo != null
                && TextUtils.equals(itemOne.getNonLocalizedLabel(),
                itemTwo.getNonLocalizedLabel()));
    }

    /**
     * A static test for determining if two MenuItemDetails should be combined if they carry the same label resource id.  This is a convenience
     * function - simply tests whether the label resource ids of two MenuItemDetails are equal
     *
     * @param itemOne - first item to compare.
     * @param itemTwo - second item to compare.
     * @return true if both items are non-null and their label resource ids match
     */
    static boolean sameResource(Context context, MenuItemDetails itemOne, MenuItemDetails itemTwo) {
        // Label resources are compared after default resolution, so two blank items with the same
        // action match.
        return (itemOne != null
                && itemTwo != null
                && itemOne.getLabelResource( context ) == itemTwo.getLabelResource( context ));
    }

    public static ArrayList<MenuItemDetails> copyAllWithListener(
            ArrayList<MenuItemDetails> input, MenuListenerGroup listenerGroup) {
        ArrayList<MenuItemDetails> result = new ArrayList<MenuItemDetails>(
                input.size());
        for (MenuItemDetails details : input) {
            if (details != null) {
                // addListener clears the item's existing handlers first. The input items
                // themselves are changed, and each copy shares that group.
                details.addListener(listenerGroup);
                // Null entries are skipped, so the result can be shorter than the input.
                result.add(new MenuItemDetails(details));
            }
        }
        return result;
    }
}
