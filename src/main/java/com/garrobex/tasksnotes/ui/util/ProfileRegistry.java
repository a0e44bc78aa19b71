package com.garrobex.tasksnotes.ui.util;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

import java.util.HashMap;

/**
 * Loads the profile entries and keeps them by profile id.
 */
public class ProfileRegistry {
    /** The list of profile entries. */
    private final HashMap<Long, ProfileEntry> entries = new HashMap<Long, ProfileEntry>();

    /** The parent activity that can be used for context and for loader management. */
    private final Activity activity;

    public ProfileRegistry(final Activity activity, final int loaderId, final long profileId, final int titleResId) {
        this.activity = activity;
        Preconditions.requireNonNullWithMessage(activity, "Activity is null");

        // These callbacks keep no adapter. Each delivered cursor only rebuilds the entry map, so
        // swapCursor does nothing.
        ProfileLoader.ProfileLoaderCallbacks loaderCallbacks = new ProfileLoader.ProfileLoaderCallbacks(this.activity, profileId) {
            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor result) {
                deliverCursor(loader, result);
            }

            @Override
            public void onLoaderReset(final Loader<Cursor> loader) {
                super.onLoaderReset(loader);

                // A reset empties the registry without calling onEntriesLoaded.
                entries.clear();
            }

            @Override
            public void deliverCursor(final Loader<Cursor> loader, final Cursor result) {
                // The base call runs the no-op swapCursor, and then the entries are rebuilt from
                // the same cursor.
                super.deliverCursor(loader, result);

                loadEntries(result);
            }

            @Override
            protected void swapCursor(final int loaderId, final Cursor newCursor) {
                // Nothing to do.
            }
        };
        // A non-zero title makes the loader prepend a title row, and that row is loaded into the
        // registry like any other row.
        loaderCallbacks.setTitleResId(titleResId);

        LoaderManagerWrapper.initActivityLoader(activity, loaderId, Bundle.EMPTY, loaderCallbacks);
    }

    /**
     * Query if the registry contains an entry for the given profile.
     *
     * @param profileId The profile's unique identifier.
     * @return True if the profile has a valid entry in the registry; false otherwise.
     */
    public boolean containsEntry(final long profileId) {
        return entries.containsKey(profileId);
    }

    /**
     * Get the entry for the requested profile.
     *
     * @param profileId The profile's unique identifier.
     * @return The profile entry corresponding to the provided profile id; or, null if not found.
     */
    public ProfileEntry getEntry(final long profileId) {
        // This returns null both for unknown ids and for an id whose stored entry is null.
        return entries.containsKey(profileId) ? entries.get(profileId) : null;
    }

    /**
     * Callback when entry loading has completed.
     */
    protected void onEntriesLoaded() {
        /* Do nothing */
    }

    /**
     * Load the entries from the account cursor.
     *
     * @param cursor The cursor.
     */
    private void loadEntries(final Cursor cursor) {
        // Clearing comes first, so a null or empty cursor leaves the registry empty, yet
        // onEntriesLoaded still fires.
        entries.clear();

        if (cursor != null && cursor.moveToFirst()) {
            // The ProfileValue is read once at the first row and shared by every entry built from
            // this cursor.
            ProfileValue offset = ProfileUtils.getProfile(activity, cursor);

            int idIndex = cursor.getColumnIndex(BaseColumns._ID);
            int nameIndex = cursor.getColumnIndex("display_name");
            int colorIndex = cursor.getColumnIndex("color");
            do {
                long profileId = cursor.getLong(idIndex);
                int color = cursor.getInt(colorIndex);
                ProfileEntry entry = new ProfileEntry(offset, profileId, cursor.getString(nameIndex), color);
                // Rows with the same id overwrite earlier ones, so the last row for an id wins.
                entries.put(entry.id, entry);
            } while (cursor.moveToNext());
        }

        onEntriesLoaded();
    }
}
