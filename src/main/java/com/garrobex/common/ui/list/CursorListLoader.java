/*
 * Connects a UriQuery to a LoaderManager: start registers for query changes and begins loading,
 * and each change asks the subclass to requery. onCreateLoader builds a ProfileCursorLoader from
 * the query's URI, projection, selection, arguments, sort order and notify URI. Finished cursors
 * get their notification URI set before swapCursor, and a reset swaps in null. Subclasses supply
 * startLoading, requery and swapCursor.
 */
package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.util.Preconditions;

public abstract class CursorListLoader implements LoaderManager.LoaderCallbacks, UriQuery.ChangeListener {

    protected final Context mContext;
    protected final UriQuery query;

    /**
     * Both arguments must be non-null; each failure reports which argument was missing.
     */
    public CursorListLoader(Context context, UriQuery query) {

        Preconditions.requireNonNullWithMessage(context, "context is null");
        Preconditions.requireNonNullWithMessage(query, "query is null");

        mContext = context;
        this.query = query;
    }

    /**
     * Registers as query listener and starts loading.
     */
    public void start() {
        // The listener is registered before loading starts, so query changes made during the first
        // load also lead to a requery.
        query.addObserver(this);
        startLoading();
    }

    @Override
    public void onChanged(UriQuery query) {

        requery("Query Changed");
    }

    public CursorLoader createCursorLoader(int id, Bundle args) {

        // Each call builds a new loader from the query's current values, so query changes show up
        // in the next loader created.
        return new ProfileCursorLoader.Builder<>(mContext, query.getUri())
                .setProjection(query.getProjection())
                .setSelection(query.getSelection())
                .setSelectionArgs(query.getSelectionArgs())
                .setSortOrder(query.getSortOrder())
                .setNotifyUri(query.getNotifyUri())
                .build();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return createCursorLoader(id, args);
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {

        if (cursor != null) {
            // The cursor watches the query's notify URI, so content changes there reach this
            // cursor; a null cursor is passed on unchanged.
            cursor.setNotificationUri(mContext.getContentResolver(), query.getNotifyUri());
        }

        swapCursor(cursor);
    }

    protected abstract void startLoading();

    protected abstract void requery(final String reason);

    protected abstract void swapCursor(Cursor cursor);

    @Override
    public void onLoaderReset(Loader loader) {

        // Swaps in null so the subclass drops its reference to the old cursor.
        swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        deliverCursor(loader, (Cursor) data);
    }
}
