/*
 * Binds a folder id column to an AccountEditView and keeps folderId as the baseline for dirty
 * checks. That baseline is taken from the view at construction, then reset by cursor loads, saves,
 * markSaved and restored state. On collect or save, TaskNotesUtils resolves the view's selected
 * account and the folder type into profile, account and item ids, which are written to the value
 * set. If that lookup returns null, an error is logged and no value is written.
 */
package com.garrobex.tasksnotes.ui.property.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.contenteditor.ProfileViewField;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * Syncs between a long columnKey and an account ID.
 */
public class FolderLoader extends ProfileViewField<AccountEditView> {
    private final Context mContext;
    private final int folderType;
    private final String typeKey;
    private long folderId;

    /**
     * Constructs a FolderLoader for a row.
     *
     * @param columnKey  The column name.
     * @param typeKey    The column name to save the folder type in.
     * @param folderType The folder type to search for.
     * @param view       The {@link AccountEditView} view.
     * @param context    The context used to look up the default folder.
     */
    public FolderLoader(String columnKey, String typeKey, int folderType, AccountEditView view, Context context) {
        super(context, columnKey, view);
        this.folderType = folderType;
        this.typeKey = typeKey;
        mContext = context;
        folderId = getView().getAccount();
    }

    @Override
    public boolean isDirty() {
        // A folderId of -1 never counts as dirty here. Otherwise a baseline of 5 with 7 now
        // selected in the view makes this field dirty.
        return super.isDirty() || (folderId != -1 && folderId != getView().getAccount());
    }

    @Override
    public void markSaved() {
        super.markSaved();
        folderId = getView().getAccount();
    }

    @Override
    protected void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        // An empty or null cursor leaves the baseline and the selection as they were; a non-empty
        // cursor must already be on the row to read.
        if (null != cursor && 0 < cursor.getCount()) {
            folderId = cursor.getLong(cursor.getColumnIndexOrThrow(getKey()));
            getView().selectAccount(ProfileUtils.getProfile(mContext, cursor), folderId);
        }
    }

    @Override
    public void setFromValues(ContentValues values) {
        ProfileValue profile = getProfile();
        // A profile id in the values overrides the field's current profile; the selection changes
        // only when the column itself is present.
        if (values.containsKey("com.garrobex.extras.profile.id")) {
            profile = ProfileValue.forProfileId(values.getAsLong("com.garrobex.extras.profile.id"));
        }
        if (values.containsKey(getKey())) {
            getView().selectAccount(profile, values.getAsLong(getKey()));
        }
    }

    @Override
    public void collectValue(ContentValues values) {
        // Unlike saveValue, this writes the profile id but leaves folderId and the view unchanged,
        // so collecting does not reset the dirty baseline.
        TaskNotesUtils.ProfileInfo profileInfo = TaskNotesUtils.getProfileInfo(folderType, getView().getAccount(), mContext);
        if (null != profileInfo) {
            values.put("com.garrobex.extras.profile.id", profileInfo.profile.profileId);
            values.put(getKey(), profileInfo.accountId);
            values.put(typeKey, profileInfo.itemId);
        } else {
            Logger.e("TaskNotesCommon", "Unable to find default folder for account: %d, folder type: %d", getView().getAccount(), folderType);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(getKey())) {
            // The folderId stored by onSaveInstanceState under the column key is read back here;
            // without that key the current baseline is kept.
            folderId = savedInstanceState.getLong(getKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putLong(getKey(), folderId);
    }

    @Override
    public void saveValue(ContentValues values) {
        TaskNotesUtils.ProfileInfo profileInfo = TaskNotesUtils.getProfileInfo(folderType, getView().getAccount(), mContext);
        if (null != profileInfo) {
            // The resolved id becomes the new baseline. If it differs from the selection, for
            // example 3 selected but 8 resolved, the view is switched to 8 to match what is
            // written.
            folderId = profileInfo.accountId;
            values.put(getKey(), folderId);
            values.put(typeKey, profileInfo.itemId);
            if (folderId != getView().getAccount()) {
                getView().selectAccount(profileInfo.profile, folderId);
            }
            super.saveValue(values);
        } else {
            Logger.e("TaskNotesCommon", "Unable to find default folder for account: %d, folder type: %d", getView().getAccount(), folderType);
        }
    }
}
