/*
 * Edits one row of a content provider through a list of content binders. An existing row is loaded
 * once with loader 0 and spread over the binders, and save() writes them back by insert, update,
 * or a move to another profile. Binders that sync asynchronously also join a BindingGroup, and a
 * save waits for them before writing. Save results go to the listeners, and the retained fragment
 * carries the item id and a successful-save flag through activity recreation for
 * onRestoreInstanceState.
 */
package com.garrobex.common.ui.contenteditor;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.profile.ProfileProvider;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;

public abstract class ContentEditor extends ContentObserver implements LoaderManager.LoaderCallbacks<Cursor>, ProfileProvider {

    public static interface Callback {
        void onComplete(ContentEditor editor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadFinished(loader, data);
    }

    /**
     * setRetainInstance keeps this fragment's fields across activity recreation; onResume clears
     * them, so they can only be read before the fragment resumes.
     */
    public static class RetainedFragment extends Fragment {
        public Long itemId;
        public boolean pending;

        @Override
        public void onResume() {
            super.onResume();
            pending = false;
            itemId = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    public interface Listener {
        void onLoaded(ContentEditor editor, boolean hasContent);
        void onDeleted(boolean success);
        void onSaved(ContentEditor editor, boolean success);
    }

    private final Activity activity;
    private final String[] projection;
    private final Uri insertUri;
    private final Uri contentUri;
    private final BindingGroup group;

    /* the following variables are saved across save state */
    private Long itemId;
    /**
     * True once a cursor load found the row, or after an insert attempt; it decides whether a
     * restore reloads the row or uses the saved binder state.
     */
    private boolean hasContent = false;

    protected final ArrayList<ContentBinder<?>> bindings = new ArrayList<>();
    private ProfileViewField profileField = null;

    private ArrayList<Listener> listeners = new ArrayList<>();

    private ProfileValue profile = null;
    private RetainedFragment retained;

    public ContentEditor(Activity activity, Uri insertUri, Uri contentUri, String[] projection, Long itemId, View view) {
        // new Handler() binds to the calling thread's Looper, so the editor must be built on a
        // thread that has one, such as the main thread.
        super(new Handler());
        this.activity = activity;
        this.projection = projection;
        this.insertUri = insertUri;
        this.contentUri = contentUri;
        this.itemId = itemId;
        // The group exists before bindViews so listenable binders added there can join it.
        group = new BindingGroup(this);
        if (view != null) {
            // bindViews runs before profile and retained are set, so during it getProfile()
            // returns null and retained is unset.
            bindViews(view);
        }
        profile = ProfileUtils.getCurrentProfile(this.activity);
        final Intent i = this.activity.getIntent();
        if (i != null) {
            // A profile carried by the activity's intent replaces the current profile.
            profile = ProfileUtils.getProfileFromIntent(activity, i);
        }
        // retained fragment keeps the save state across activity recreation
        retained = (RetainedFragment) this.activity.getFragmentManager().findFragmentByTag("retained_frag");
        if (retained == null) {
            retained = new RetainedFragment();
            this.activity.getFragmentManager().beginTransaction().add(retained, "retained_frag").commit();
        }
    }

    public void unregisterObserver() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public ProfileValue getProfile() {
        return profile;
    }

    /**
     * @return Content URI to save.
     */
    public Uri getUpdateUri() {
        // Needs an existing item: with itemId null the unboxing throws NullPointerException.
        return ContentUris.withAppendedId(contentUri, itemId);
    }

    protected void addBinding(ContentBinder<?> binder) {
        bindings.add(binder);
    }

    protected void addBinding(ListenableBinder<?> binder) {
        // The cast selects the ContentBinder overload; without it this call would resolve to
        // itself and recurse.
        addBinding((ContentBinder<?>) binder);
        group.addBinding(binder);
    }

    /**
     * Marks the current binding as one that determines which profile to use.
     *
     * @param binding The binding that manages the user-selected profile.
     */
    protected void setProfileField(ProfileViewField binding) {
        if (this.profileField != null) {
            throw new IllegalStateException("Profile binding has already been set: " + this.profileField);
        }

        this.profileField = binding;
        addBinding(binding);
    }

    public void setValues(ContentValues values) {
        for (ContentBinder<?> binder : bindings) {
            binder.setFromValues(values);
        }
    }

    public void collectValues(ContentValues values) {
        for (ContentBinder<?> binder : bindings) {
            binder.collectValue(values);
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_content_loaded", hasContent);
        if (!isNew()) {
            // item_id is written only for an existing row, so restoring a new editor leaves itemId
            // as it is.
            bundle.putLong("item_id", itemId);
        }
        Bundle temp = new Bundle();
        for (ContentBinder<?> binder : bindings) {
            // All binders share one bundle keyed by their content keys.
            binder.onSaveInstanceState(temp);
        }
        bundle.putParcelable("temp_values", temp);
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        Logger.debug("ContentEditor", "ContentEditor.onRestoreInstanceState");
        if (savedState != null) {
            // pending is true only when the last save succeeded; then the retained id and
            // hasContent replace whatever the bundle holds.
            boolean restored = retained.pending;
            if (restored) {
                hasContent = true;
                itemId = retained.itemId;
            } else {
                if (savedState.containsKey("has_content_loaded")) {
                    hasContent = savedState.getBoolean("has_content_loaded");
                }
                if (savedState.containsKey("item_id")) {
                    itemId = savedState.getLong("item_id");
                }
            }
            // An existing row that was never loaded is read again from the provider instead of
            // restoring binder state.
            if (!isNew() && !hasContent) {
                startLoad();
            } else {
                if (savedState.containsKey("temp_values")) {
                    Parcelable bundle = savedState.getParcelable("temp_values");
                    if (bundle instanceof Bundle) {
                        Bundle temp = (Bundle) bundle;
                        for (ContentBinder<?> binder : bindings) {
                            binder.onRestoreInstanceState(temp);
                        }
                    }
                    if (restored) {
                        // Values restored after a successful save become the new baselines, so the
                        // binders are no longer dirty.
                        markSaved();
                    }
                    if (!isNew()) {
                        registerObserver();
                    }
                }
            }
            // The retained values are cleared once used so a later restore reads the bundle again.
            if (restored) {
                retained.pending = false;
                retained.itemId = null;
            }
        }
    }

    private void saveRetained(boolean moved) {
        retained.itemId = itemId;
        // Called with the save result, so pending is true only after a successful save and false
        // after a failed or skipped one.
        retained.pending = moved;
    }

    public void startLoad() {
        if (!isNew()) {
            LoaderManagerWrapper.initActivityLoader(activity, 0, null, this);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyLoaded(boolean hasContent) {
        if (!listeners.isEmpty()) {
            for (Listener listener : listeners) {
                listener.onLoaded(this, hasContent);
            }
        }
    }

    private void notifyDeleted(boolean result) {
        if (!listeners.isEmpty()) {
            for (Listener listener : listeners) {
                listener.onDeleted(result);
            }
        }
    }

    private void notifySaved(boolean result) {
        //post save listeners
        for (Listener listener : listeners) {
            listener.onSaved(this, result);
        }
    }

    public CursorLoader createLoader(int i, Bundle bundle) {
        Logger.debug("ContentEditor", "ContentEditor.onCreateLoader");
        ProfileCursorLoader loader = null;
        // Returns null for a new item; startLoad never asks for a loader in that case.
        if (!isNew()) {
            final Uri uri = ContentUris.withAppendedId(contentUri, itemId);
            loader = new ProfileCursorLoader.Builder<>(activity, uri).setProjection(projection).setProfileValue(profile).setNotifyUri(uri).build();
        }
        return loader;
    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.debug("ContentEditor", "ContentEditor.onLoadFinished id=" + loader.getId());
        if (loader.getId() != 0) {
            return;
        }
        // Only the first row is read; a null or empty cursor leaves hasContent false, and
        // listeners are still told.
        hasContent = cursor != null && cursor.moveToFirst();
        if (hasContent) {
            for (ContentBinder<?> binder : bindings) {
                binder.loadFromCursor(cursor);
            }
            registerObserver();
        }
        notifyLoaded(hasContent);
        // Done with the loader
        LoaderManagerWrapper.destroyActivityLoader(activity, 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private void finishSave(boolean result) {
        saveRetained(result);
        notifySaved(result);
    }

    private void registerObserver() {
        activity.getContentResolver().registerContentObserver(Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED"), true, this);
    }

    public boolean isDirty() {
        boolean dirty = false;
        for (ContentBinder<?> binder : bindings) {
            if (binder.isDirty()) {
                dirty = true;
                break;
            }
        }
        return dirty;
    }

    public void markSaved() {
        for (ContentBinder<?> binder : bindings) {
            binder.markSaved();
        }
    }

    public boolean isNew() {
        return itemId == null;
    }

    /**
     * Checks whether the binding of the user-selected profile has changed since it was last saved.
     */
    private boolean isMoving() {
        return profileField != null && profileField.isDirty();
    }

    private boolean insertRecord() {
        ContentValues contentValues = new ContentValues();
        for (ContentBinder<?> binder : bindings) {
            // Every binder writes its value, not only the dirty ones, because the insert creates a
            // whole row; saveValue also resets each binder's baseline.
            binder.saveValue(contentValues);
        }
        ProfileValue p = profileField != null ? profileField.getProfile() : profile;
        boolean okay = false;
        // With no values nothing is inserted, itemId stays as it was, and the call still counts as
        // success.
        if (contentValues.size() > 0) {
            Uri uri = ResolverWrapper.insert(activity, p, insertUri, contentValues);
            if (uri == null) {
                okay = false;
                Logger.error("ContentEditor", "add failed");
            } else {
                try {
                    // The new id is the last path segment of the returned URI, so ".../42" gives
                    // 42; a missing or non-numeric segment fails with NumberFormatException.
                    itemId = Long.valueOf(uri.getLastPathSegment());
                    okay = true;
                } catch (NumberFormatException ex) {
                    okay = false;
                    Logger.error("ContentEditor", "invalid insert item id:" + uri);
                }
            }
        } else {
            // no-op, not an error
            okay = true;
        }
        return okay;
    }

    private boolean updateRecord() {
        ContentValues cv = new ContentValues();
        for (ContentBinder<?> binder : bindings) {
            // Only dirty binders contribute, and an update with nothing to write returns false.
            binder.saveIfDirty(cv);
        }
        boolean okay = false;
        if (cv.size() > 0) {
            ProfileValue p = profileField != null ? profileField.getProfile() : profile;
            // Success means exactly one row changed; zero or several both count as failure.
            if (ProfileUtils.update(activity, p.profileId, getUpdateUri(), cv, null, null) != 1) {
                okay = false;
                Logger.error("ContentEditor", "update failed");
            } else {
                okay = true;
            }
        } else {
            okay = false;
        }
        return okay;
    }

    private boolean deleteRecord(final ProfileValue p, final long id) {
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        boolean okay = false;
        if (ProfileUtils.delete(activity, p.profileId, uri, null, null) != 1) {
            Logger.error("ContentEditor", "delete failed");
            okay = false;
        } else {
            okay = true;
        }
        return okay;
    }

    private boolean moveItem() {
        boolean move = false;
        // The old id is taken before insertRecord, which overwrites itemId with the new row's id;
        // unboxing it needs an existing item.
        final long id = itemId;
        if (!isNew() && insertRecord()) {
            // The old row is deleted under the editor's current profile, which switches only after
            // the delete succeeds; if the delete fails itemId already names the new row.
            move = deleteRecord(profile, id);
            if (move) {
                // After a move the editor keeps the new row's ID and follows it to its new profile.
                profile = profileField.getProfile();
            }
        }
        // Listeners learn through onDeleted whether the move finished, and hear false when the
        // insert failed.
        notifyDeleted(move);
        return move;
    }

    public void save() {
        if (isDirty()) {
            // Dirty listenable binders must finish syncing before their values can be written.
            if (group.hasDirty()) {
                saveAfterDirty();
            } else if (!group.isEmpty() && (isNew() || isMoving())) {
                saveAfterAll();
            } else {
                performSave();
            }
        } else {
            // Nothing to save reports failure to listeners and clears the retained flag.
            finishSave(false);
        }
    }

    private void saveAfterDirty() {
        group.afterDirty(new Callback() {
            @Override
            public void onComplete(ContentEditor editor) {
                performSave();
            }
        });
    }

    private void saveAfterAll() {
        group.afterAll(new Callback() {
            @Override
            public void onComplete(ContentEditor editor) {
                performSave();
            }
        });
    }

    private void performSave() {
        boolean success = false;
        // Dirtiness is read again here, after any wait for the binding group.
        boolean isDirty = isDirty();
        if (isNew()) {
            if (!isDirty) {
                finishSave(false);
                return;
            }
            success = insertRecord();
            // hasContent is set even when the insert fails.
            hasContent = true;
        } else if (isMoving()) {
            success = moveItem();
        } else {
            if (isDirty) {
                success = updateRecord();
            }
        }
        finishSave(success);
    }

    public boolean delete() {
        // Deletes under the current profile and leaves itemId and listeners untouched; a new item
        // returns false.
        return !isNew() && deleteRecord(profile, itemId.longValue());
    }

    protected abstract void bindViews(final View view);
}
