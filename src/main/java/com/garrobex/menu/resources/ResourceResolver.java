package com.garrobex.menu.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Finds the Infrastructure app's defaults for a menu action: its label, icon, secondary label and
 * shortcut. An action is a resource id of the calling app; the defaults are the Infrastructure
 * app's resources named after that id's entry name: the string and drawable "name", and the strings
 * "name_secondary" and "name_shortcut". 0 when the Infrastructure app or the resource is missing.
 */
public final class ResourceResolver {

    private static final String INFRASTRUCTURE_PACKAGE = "com.garrobex.infrastructure";

    private static ResourceResolver instance;

    private ResourceResolver() {
    }

    public static synchronized ResourceResolver getInstance(final Context context) {
        if (instance == null) {
            instance = new ResourceResolver();
        }
        return instance;
    }

    public int getLabelResource(final Context context, final int action) {
        return find(context, action, "", "string");
    }

    public int getIconResource(final Context context, final int action) {
        return find(context, action, "", "drawable");
    }

    public int getSecondaryLabelResource(final Context context, final int action) {
        return find(context, action, "_secondary", "string");
    }

    public int getShortcutResource(final Context context, final int action) {
        return find(context, action, "_shortcut", "string");
    }

    private int find(final Context context, final int action, final String suffix, final String type) {
        try {
            final String name = context.getResources().getResourceEntryName(action) + suffix;
            final Resources infrastructure = context.getPackageManager().getResourcesForApplication(INFRASTRUCTURE_PACKAGE);
            return infrastructure.getIdentifier(name, type, INFRASTRUCTURE_PACKAGE);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return 0;
        }
    }
}
