/*
 * Tracks which profile is chosen in a form field and whether it has changed since it was last
 * loaded or saved. The field keeps a baseline profile, taken from the view at construction, from a
 * cursor row, from saved state, or on save. getProfile prefers the view's live profile, then the
 * baseline, then the context's default profile. isDirty compares the baseline with the view's live
 * profile. Only the profile id passes through the state Bundle, and saving puts nothing into the
 * ContentValues.
 */
package com.garrobex.common.ui.contenteditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.garrobex.profile.ProfileProvider;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

/**
 * Profile field based on a {@link View}.
 *
 * @param <T> view type.
 */
public abstract class ProfileViewField<T extends View> extends ContentBinder<T> implements ProfileProvider {
    private final Context mContext;
    private ProfileValue profile;

    public ProfileViewField(final Context context, final String field, final T view) {
        super(field, view);
        this.mContext = context;
        // Taken now so that isDirty has a baseline. A view that does not provide a profile leaves
        // it null.
        if (view instanceof ProfileProvider) {
            this.profile = ((ProfileProvider) view).getProfile();
        } else {
            this.profile = null;
        }
    }

    @Override
    public ProfileValue getProfile() {
        final T view = getView();
        if (view instanceof ProfileProvider) {
            return ((ProfileProvider) view).getProfile();
        } else if (profile != null) {
            return profile;
        } else {
            return ProfileUtils.getDefaultProfile(mContext);
        }
    }

    @Override
    public boolean isDirty() {
        final T view = getView();
        // With no baseline, or a view that cannot report a profile, the field is never dirty.
        // Otherwise any profile that differs by equals counts as a change.
        return profile != null && view instanceof ProfileProvider &&
                !profile.equals(((ProfileProvider) view).getProfile()
                );
    }

    @Override
    public void markSaved() {
        final T view = getView();
        if (view instanceof ProfileProvider) {
            profile = ((ProfileProvider) view).getProfile();
        } else {
            profile = null;
        }
    }

    @Override
    protected void readFromCursor(final Cursor cursor) {
        // Replaces the baseline only. The view is not updated here, so the view can differ from
        // the loaded row until it is set elsewhere.
        profile = ProfileUtils.getProfile(mContext, cursor);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("com.garrobex.extras.profile.id")) {
            // Rebuilt from the id alone. A Bundle without the key keeps the current baseline.
            profile = ProfileValue.forProfileId(savedInstanceState.getLong("com.garrobex.extras.profile.id"));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (profile != null) {
            outState.putLong("com.garrobex.extras.profile.id", profile.profileId);
        }
    }

    @Override
    public void saveValue(final ContentValues toPut) {
        // Nothing is written to toPut. Saving only moves the baseline to the view's current
        // profile, which clears isDirty.
        markSaved();
    }
}
