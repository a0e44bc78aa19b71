/*
 * Loads account rows for a profile through a ProfileCursorLoader. When a title resource is set, it
 * puts a one-row title cursor from AccountUtils in front of each result. ProfileLoaderBuilder
 * carries the profile id and title id into the loader. ProfileLoaderCallbacks builds the query:
 * account columns, the capabilities selection with the profile id as its argument, sorted by
 * display_name. It sends each loaded or reset cursor to an abstract swapCursor, and
 * AdapterProfileLoaderCallbacks implements that by handing the cursor to a CursorAdapter.
 */
package com.garrobex.tasksnotes.ui.util;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import com.garrobex.common.cursor.MergeCursor;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.provider.AccountContract;
import com.garrobex.provider.UriUtils;

/**
 * Loader for the list of profiles.
 */
public final class ProfileLoader extends ProfileCursorLoader {
    /** The profile to use. */
    private long profileId = 0L;

    /** Resource ID of the title. */
    private int titleResId = 0;

    /** Our local cursor. */
    private Cursor cursor2 = null;

    /**
     * Account Loader constructor.
     *
     * @param builder Builder with the necessary arguments.
     */
    private ProfileLoader(final ProfileLoaderBuilder builder) {
        // The base builder supplies the context, URI and query parts; the two extra fields are
        // copied afterwards.
        super(builder);

        profileId = builder.profileId;
        titleResId = builder.titleResId;
    }

    @Override
    public void deliverResult(final Cursor cursor) {
        Context context = getContext();

        // A cursor is wrapped only when a title is set and the cursor is not the one last
        // delivered. So when the merged cursor is delivered again, it passes through unchanged and
        // is not wrapped a second time. With titleResId 0, the raw cursor is delivered.
        if ((cursor2 != cursor) && (titleResId != 0)) {
            String text = context.getString(titleResId);
            // The title row goes at index 0, so it appears above the loaded rows at index 1.
            Cursor[] cursors = new Cursor[2];
            cursors[0] = AccountUtils.createProfileCursor(text, context);
            cursors[1] = cursor;
            cursor2 = new MergeCursor(cursors);
        } else {
            cursor2 = cursor;
        }

        // cursor2 remembers what was delivered, so the next call can recognize a repeat.
        super.deliverResult(cursor2);
    }

    /**
     * A base loader callbacks implementation.
     */
    public abstract static class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private long profileId = 0L;
        private int titleResId = 0;

        private final Context mContext;

        public ProfileLoaderCallbacks(final Context context, final long profileId) {
            mContext = context;

            Preconditions.requireNonNullWithMessage(context, "Context is null");

            this.profileId = profileId;
        }

        /**
         * onCreateLoader reads this each time it builds a loader, so it must be set before the
         * loader is created.
         */
        public void setTitleResId(final int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle arguments) {
            // The profile id is used twice: as the single selection argument and as the builder's
            // profileId.
            Uri baseUri = UriUtils.prepareUri(AccountContract.Accounts.CONTENT_URI);

            return new ProfileLoaderBuilder(mContext, baseUri).setProjection(AccountUtils.ACCOUNT_COLUMNS)
                    .setSelection(AccountUtils.CAPABILITIES_SELECTION)
                    .setSelectionArgs(new String[] {Long.toString(profileId)}).setSortOrder("display_name")
                    .setProfileId(profileId).setTitleResId(titleResId).build();
        }

        public void deliverCursor(final Loader<Cursor> loader, final Cursor result) {
            // A null loader maps to id -1, so swapCursor still runs.
            swapCursor(loader != null ? loader.getId() : -1, result);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor result) {
            // This goes through deliverCursor, so subclasses that override deliverCursor can act
            // on each loaded result after the swap.
            deliverCursor(loader, result);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // On reset the cursor is swapped for null, so holders drop their reference to data
            // that is about to be released.
            swapCursor(loader != null ? loader.getId() : -1, null);
        }

        protected abstract void swapCursor(int loaderId, Cursor newCursor);
    }


    /**
     * Feeds loader results straight into a CursorAdapter and ignores the loader id.
     */
    public static class AdapterProfileLoaderCallbacks extends ProfileLoaderCallbacks {
        private final CursorAdapter adapter;

        public AdapterProfileLoaderCallbacks(final Context context, final CursorAdapter adapter, final long profileId) {
            super(context, profileId);

            this.adapter = adapter;

            Preconditions.requireNonNullWithMessage(adapter, "Adapter is null");
        }

        @Override
        protected void swapCursor(final int loaderId, final Cursor newCursor) {
            // swapCursor hands back the old cursor without closing it, which leaves closing to the
            // loader that owns it.
            adapter.swapCursor(newCursor);
        }
    }

    /**
     * A builder class to help aid in all the arguments necessary for a ProfileLoader.
     */
    public static class ProfileLoaderBuilder extends Builder<ProfileLoaderBuilder> {
        private long profileId = 0L;

        /**
         * The default of 0 means deliverResult adds no title row.
         */
        private int titleResId = 0;

        public ProfileLoaderBuilder(final Context context, final Uri uri) {
            super(context, uri);
        }

        @Override
        public ProfileLoader build() {
            return new ProfileLoader(this);
        }

        /**
         * Returns this so calls can be chained, as in onCreateLoader.
         */
        public ProfileLoaderBuilder setTitleResId(final int titleResId) {
            this.titleResId = titleResId;

            return this;
        }

        public ProfileLoaderBuilder setProfileId(final long profileId) {
            this.profileId = profileId;

            return this;
        }
    }
}
