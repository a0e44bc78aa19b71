/*
 * Shows the user's accounts in a spinner fed by a cursor loader and tracks the chosen account id
 * and profile. initLoader starts a loader whose callbacks pass each cursor to applyCursor.
 * applyCursor enables or disables the view, selects the row for the current account id and tints
 * the icon from a row's colour. A spinner choice or a call to selectAccount goes through
 * applySelection. applySelection normalises an unsupported profile or an id of -1, updates
 * accountId and selectedProfile, and calls notifyChanged only when one of them changed. Ids and
 * profiles are saved to and restored from a Bundle, with the superclass state nested under its own
 * key.
 */
package com.garrobex.tasksnotes.ui.property;

import android.app.Activity;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.profile.ProfileProvider;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.util.CursorColors;
import com.garrobex.tasksnotes.ui.util.ProfileLoader;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

import java.util.Arrays;
import java.util.UUID;

/**
 * Class which lists the accounts a user can edit.
 */
public class AccountEditView extends PropertyEditView implements ProfileProvider {

    /**
     * Picked at random once per class load and shared by every instance.
     */
    private static final int LOADER_ID = UUID.randomUUID().hashCode();
    private final Context mContext;
    private final Spinner spinner;
    private final ImageView iconView;
    private final SimpleCursorAdapter adapter;
    private final long defaultAccountId;
    private final int selectionPosition;
    /**
     * Set from the first applied selection or from restored state, and used only to decide whether
     * the profile is locked.
     */
    private ProfileValue profileValue = null;
    /**
     * Profile shown for account id 0; starts as the default profile.
     */
    private ProfileValue localProfile;
    private ProfileValue selectedProfile = null;
    /**
     * -1 means no account chosen yet; applySelection turns -1 into 0.
     */
    private long accountId = -1L;
    private final int iconColor;
    private boolean creatingNew = false;
    private OnLoadFinishedListener loadFinishedListener = null;

    public AccountEditView(long defaultAccountId, int position, Context context,
                           AttributeSet attrs) {
        super(context, attrs, 1);
        mContext = context;
        this.defaultAccountId = defaultAccountId;
        selectionPosition = position;
        iconColor = context.getResources().getColor(R.color.tasksnotesui_account_icon_color);
        localProfile = ProfileUtils.getDefaultProfile(mContext);
        FrameLayout layout = (FrameLayout) findViewById(R.id.property_edit_layout);
        // The account layout is inflated into the frame before the child views below are looked
        // up.
        inflate(context, R.layout.tasksnotesui_account_property_edit, layout);
        adapter = new AccountAdapter(mContext,
                                     R.layout.tasksnotesui_account_spinner_item,
                                     null,
                                     new String[]{"display_name"},
                                     new int[]{android.R.id.text1},
                                     0);
        adapter.setDropDownViewResource(R.layout.tasksnotesui_spinner_dropdown_item);
        iconView = (ImageView) findViewById(R.id.property_edit_icon);
        iconView.setImageResource(R.drawable.tasksnotesui_ic_account_box_white_24dp);
        // Hidden until updateIcon runs with a non-null cursor.
        iconView.setVisibility(GONE);
        spinner = (Spinner) findViewById(R.id.property_account_spinner);
        setupSpinner();
        // Starts disabled; setEnabled(Cursor) decides once a cursor arrives.
        setEnabled(false);
    }

    public long getAccount() {
        return accountId;
    }

    @Override
    public ProfileValue getProfile() {
        // Until a selection is made, each call asks ProfileUtils for the default profile again.
        return selectedProfile == null ? ProfileUtils.getDefaultProfile(mContext) : selectedProfile;
    }

    public void setIsCreatingNew(boolean value) {
        creatingNew = value;
    }

    /**
     * Scans from the first row and returns the position of the row whose _id matches, or -1; for
     * _id values 0, 5, 7 and accountId 7 it returns 2, leaving the cursor on that row.
     */
    private static int findPosition(Cursor cursor, final long accountId) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                if (id == accountId) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    private boolean applyCursor(Cursor cursor) {
        if (cursor != null) {
            setEnabled(cursor);
            // The position is looked up before swapCursor, so it indexes the new cursor's rows.
            int position = findPosition(cursor, accountId);
            adapter.swapCursor(cursor);
            if (position != -1) {
                spinner.setSelection(position, false);
            }
            // When the account was found, findPosition left the cursor on that row, so the icon
            // takes that row's colour; otherwise the first row's colour is used.
            if (position != -1 || cursor.moveToFirst()) {
                updateIcon(cursor, iconView);
            }
            // True for any non-null cursor, even one with no rows.
            return true;
        }
        return false;
    }

    private void setEnabled(Cursor cursor) {
        final boolean lockProfile = null != profileValue && ProfileUtils.isProfileLocked(mContext, profileValue);
        // Enabled only with more than one account, and then only when creating new or the profile
        // is not locked; for 3 rows and a locked profile, editing disables it and creating enables
        // it.
        setEnabled(((creatingNew || !lockProfile) && cursor.getCount() > 1));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
        spinner.setClickable(enabled);
    }

    /**
     * Sets up the spinner for the selection of the account.
     */
    private void setupSpinner() {
        if (spinner != null) {
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the adapter's cursor at the spinner's selected position rather than
                    // using the callback's arguments.
                    Cursor selectedItem = (Cursor) spinner.getSelectedItem();
                    if (selectedItem != null) {
                        ProfileValue profile = ProfileUtils.getProfile(mContext, selectedItem);
                        long id1 = selectedItem.getLong(selectedItem.getColumnIndex("_id"));
                        // Account id 0 is paired with the stored local profile even when the row
                        // yields a different one.
                        if (id1 == 0 && !profile.equals(localProfile)) {
                            profile = localProfile;
                        }
                        // false keeps the adapter's cursor as is and only refreshes the icon.
                        applySelection(selectedItem, profile, id1, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // In right-to-left layouts the spinner is hidden and shown again 200 ms after setup,
            // which requests a new layout pass.
            if (TaskNotesUtils.isRtl(mContext)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setVisibility(GONE);
                        spinner.setVisibility(VISIBLE);
                    }
                }, 200);
            }
        }
    }

    private void updateChecked(Cursor cursor, CheckedTextView view) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        view.setChecked(id == accountId);
    }

    private void updateIcon(Cursor cursor, ImageView view) {
        if (cursor != null) {
            // Colour comes from the cursor's current row, or iconColor when the row gives none,
            // multiplied over the icon.
            view.setColorFilter(CursorColors.getColorOrDefault(cursor, iconColor),
                                PorterDuff.Mode.MULTIPLY);
            view.setVisibility(VISIBLE);
        }
    }

    public void selectAccount(final ProfileValue profile, final long id) {
        // Detaches the adapter's cursor so applySelection can reapply it through applyCursor; when
        // applySelection returns false, because nothing changed or there was no cursor, the
        // original cursor is put back.
        final Cursor cursor = adapter.swapCursor(null);
        if (!applySelection(cursor, profile, id, true)) {
            adapter.swapCursor(cursor);
        }
    }

    /**
     * @return true if the cursor was used to update the item, false otherwise
     */
    private boolean applySelection(Cursor cursor, final ProfileValue profile, final long id, boolean updateCursor) {
        // A null or supported profile is kept and an id of -1 becomes 0; an unsupported profile
        // becomes the default with id 0, so an unsupported profile with id 12 yields the default
        // profile and 0.
        ProfileValue finalProfile = profile;
        long finalId = id;
        final ProfileValue[] profiles = ProfileUtils.getProfiles(getContext());
        if (profile == null || Arrays.asList(profiles).contains(profile)) {
            if (finalId == -1) { //Invalid account_id
                finalId = 0;
            }
        } else { //Unsupported profile
            finalProfile = ProfileUtils.getDefaultProfile(getContext());
            finalId = 0;

        }
        // With the same profile and id as before, nothing is updated, notifyChanged is skipped and
        // false is returned.
        if (selectedProfile == null && finalProfile != null
                || selectedProfile != null && !selectedProfile.equals(finalProfile)
                || accountId != finalId) {
            accountId = finalId;
            //Account ID 0 represents the ID of the local account, so we want to display the local profile
            if (accountId == 0) {
                selectedProfile = finalProfile;
                localProfile = finalProfile;
            } else {
                selectedProfile = finalProfile;
            }
            // Captured only on the first change; later selections do not replace it.
            if (profileValue == null) {
                profileValue = finalProfile;
            }
            boolean value = false;
            if (updateCursor) {
                // In the spinner path the result stays false even though the state changed.
                value = applyCursor(cursor);
            } else {
                updateIcon(cursor, iconView);
            }
            notifyChanged();
            return value;
        }
        return false;
    }

    public long getSelectedAccountCapabilities() {
        // Returns 0 when no spinner row is selected.
        long capabilities = 0;
        if (spinner != null) {
            Cursor selectedItem = (Cursor) spinner.getSelectedItem();
            if (selectedItem != null) {
                int column = selectedItem.getColumnIndex("capabilities");
                capabilities = selectedItem.getLong(column);
            }
        }
        return capabilities;
    }

    public String getSelectedAccountDisplayName() {
        // Returns null when no spinner row is selected.
        String displayName = null;
        if (spinner != null) {
            Cursor selectedItem = (Cursor) spinner.getSelectedItem();
            if (selectedItem != null) {
                int column = selectedItem.getColumnIndex("display_name");
                displayName = selectedItem.getString(column);
            }
        }
        return displayName;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Profiles are restored before selectAccount, so it uses the restored selectedProfile.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("account_edit_view.is_new")) {
                setIsCreatingNew(bundle.getBoolean("account_edit_view.is_new"));
            }
            if (bundle.containsKey("account_edit_view.profile_id")) {
                profileValue = ProfileValue.forProfileId(bundle.getLong("account_edit_view.profile_id"));
            }
            if (bundle.containsKey("account_edit_view.selected_profile_id")) {
                selectedProfile = ProfileValue.forProfileId(bundle.getLong("account_edit_view.selected_profile_id"));
            }
            if (bundle.containsKey("account_edit_view.local_profile_id")) {
                localProfile = ProfileValue.forProfileId(bundle.getLong("account_edit_view.local_profile_id"));
            }
            if (bundle.containsKey("account_edit_view.account_id")) {
                // If no cursor has been delivered yet, the account id and profile are still
                // recorded, and the row is selected when a cursor later reaches applyCursor.
                selectAccount(selectedProfile, bundle.getLong("account_edit_view.account_id"));
            }
            if (bundle.containsKey("account_edit_view.state")) {
                // The nested superclass state is restored instead of the bundle itself, and the
                // method returns so super is not called twice.
                super.onRestoreInstanceState(bundle.getParcelable("account_edit_view.state"));
                return;
            }
        }
        // A state that is not a Bundle, or a bundle without nested state, goes to the superclass
        // unchanged.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        if (null != profileValue) {
            state.putLong("account_edit_view.profile_id", profileValue.profileId);
        }
        if (null != localProfile) {
            state.putLong("account_edit_view.local_profile_id", localProfile.profileId);
        }
        state.putBoolean("account_edit_view.is_new", creatingNew);
        // getProfile is used so that a profile id is saved even when none was selected.
        state.putLong("account_edit_view.selected_profile_id", getProfile().profileId);
        state.putLong("account_edit_view.account_id", getAccount());
        state.putParcelable("account_edit_view.state", parcelable);
        return state;
    }

    /**
     * The spinner gets no accounts until this runs; each call passes a new callbacks object.
     */
    public void initLoader(Activity activity) {
        LoaderManagerWrapper.initActivityLoader(activity,
                                                LOADER_ID, null,
                                                new AccountLoaderCallbacks());
    }

    public void setOnLoadFinishedListener(final OnLoadFinishedListener callback) {
        loadFinishedListener = callback;
    }

    private void notifyLoadFinished() {
        if (loadFinishedListener != null) {
            loadFinishedListener.onAccountLoaded(this);
        }
    }

    /**
     * Interface definition for callback to be invoked when an account has finished loading.
     */
    public interface OnLoadFinishedListener {
        void onAccountLoaded(AccountEditView view);
    }

    private final class AccountAdapter extends SimpleCursorAdapter {

        AccountAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View view = super.getDropDownView(position, convertView, parent);
            if (view != null) {
                // The base getDropDownView has moved the adapter's cursor to this row, so the
                // check mark and icon colour reflect it.
                Cursor cursor = getCursor();
                CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
                updateChecked(cursor, tv);
                Drawable drawable = tv.getCheckMarkDrawable();
                drawable.setTint(ThemeUtils.getTintColourPrimary(tv.getContext()));
                ImageView image = (ImageView) view.findViewById(android.R.id.icon);
                image.setImageResource(R.drawable.tasksnotesui_ic_account_box_white_24dp);
                image.setContentDescription(getResources().getString(R.string.tasksnotesui_account_icon));
                updateIcon(cursor, image);
            }
            return view;
        }
    }

    private final class AccountLoaderCallbacks extends ProfileLoader.AdapterProfileLoaderCallbacks {

        private AccountLoaderCallbacks() {
            super(mContext,
                  adapter,
                  defaultAccountId);
            setTitleResId(selectionPosition);
        }

        @Override
        protected void swapCursor(int id, Cursor cursor) {
            // applyCursor returns true for any non-null cursor, so the plain swap here only
            // happens with a null cursor.
            if (!applyCursor(cursor)) {
                adapter.swapCursor(cursor);
            }
        }

        @Override
        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            super.deliverCursor(loader, cursor);
            // Runs after the base class has handled the cursor, so the listener sees the updated
            // view.
            notifyLoadFinished();
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor result) {
            // Routed through deliverCursor so the load-finished listener is notified.
            deliverCursor(loader, result);
        }
    }
}
