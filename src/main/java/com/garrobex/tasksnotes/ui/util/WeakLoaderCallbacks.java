/*
 * Forwards each loader callback to a target held only by a weak reference, so the target can still
 * be garbage collected while a loader is running. Once the target is collected, or if none was
 * set, the callbacks do nothing and onCreateLoader returns null, so setCallbacks must run before
 * the loader is created.
 */
package com.garrobex.tasksnotes.ui.util;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Forwards loader callbacks to callbacks held only by a weak reference, so
 * the LoaderManager does not keep them alive.
 */
public class WeakLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private WeakReference<LoaderManager.LoaderCallbacks<D>> callbacks;

    public WeakLoaderCallbacks() {
        // An empty reference keeps the field non-null, so every callback is a no-op until
        // setCallbacks runs.
        callbacks = new WeakReference<>(null);
    }

    public void setCallbacks(LoaderManager.LoaderCallbacks<D> callbacks) {
        this.callbacks = new WeakReference<LoaderManager.LoaderCallbacks<D>>(callbacks);
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        // Reading the referent once into a local keeps it from being collected between the null
        // check and the call.
        LoaderManager.LoaderCallbacks<D> localCallbacks = callbacks.get();
        return localCallbacks != null ? localCallbacks.onCreateLoader(id, args) : null;
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        LoaderManager.LoaderCallbacks<D> localCallbacks = callbacks.get();
        if (localCallbacks != null) {
            localCallbacks.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
        LoaderManager.LoaderCallbacks<D> localCallbacks = callbacks.get();
        if (localCallbacks != null) {
            localCallbacks.onLoaderReset(loader);
        }
    }
}
