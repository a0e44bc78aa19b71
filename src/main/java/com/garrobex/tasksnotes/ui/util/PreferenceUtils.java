package com.garrobex.tasksnotes.ui.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.util.Preconditions;

/**
 * Convenience class to handle setting and getting preferences used throughout the system.
 */
public final class PreferenceUtils {

    /**
     * Returns the preference for sort order
     *
     * @param context application context
     * @param defaultSortOrderName Default option if sort order is not in preferences
     * @return Sort order represented by the column name in the database
     */
    public static String getSortOrder(Context context, String defaultSortOrderName) {
        // Returns the default whenever context is not an Activity, even if a value was saved
        // earlier.
        return getStringPreference(context, "sort_order_selected", defaultSortOrderName);
    }

    /**
     * Set the sort order preference.
     *
     * @param context application context
     * @param sortOrderColumnName Sort order represented by the column name in the database
     */
    public static void setSortOrder(Context context, String sortOrderColumnName) {
        setStringPreference(context, "sort_order_selected", sortOrderColumnName);
    }

    /**
     * Retrieves a String preference stored in the default SharedPreference for the application.
     * Returns {@code defaultValue} if {@code context} is not an Activity.
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null");

        // Only Activity contexts reach the shared preferences. An application or service context
        // always gets defaultValue.
        if (context instanceof Activity) {
            return PreferenceManager.getDefaultSharedPreferences((Activity) context)
                    .getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Stores a String preference in the default SharedPreference for the application.
     * Does nothing if {@code context} is not an Activity.
     */
    public static void setStringPreference(Context context, String key, String value) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null");

        if (context instanceof Activity) {
            PreferenceManager.getDefaultSharedPreferences((Activity) context)
                    .edit().putString(key, value).apply();
        } else {
            // For a non-Activity context the value is discarded, and only a warning is logged.
            Logger.warn("PreferenceUtils",
                    "Context is not instance of Activity. Unable to set preference.");
        }
    }

    /**
     * Retrieves a boolean preference stored in the default SharedPreference for the application.
     * Returns {@code defaultValue} if {@code context} is not an Activity.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null");

        if (context instanceof Activity) {
            // getBoolean throws ClassCastException if the key holds a value of another type.
            return PreferenceManager.getDefaultSharedPreferences((Activity) context)
                    .getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Stores a boolean preference in the default SharedPreference for the application.
     * Does nothing if {@code context} is not an Activity.
     */
    public static void setBooleanPreference(Context context, String key, boolean value) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null");

        if (context instanceof Activity) {
            PreferenceManager.getDefaultSharedPreferences((Activity) context)
                    .edit().putBoolean(key, value).apply();
        } else {
            Logger.warn("PreferenceUtils",
                    "Context is not instance of Activity. Unable to set preference.");
        }
    }
}
