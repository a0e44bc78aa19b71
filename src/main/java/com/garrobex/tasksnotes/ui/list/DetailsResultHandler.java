package com.garrobex.tasksnotes.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.list.undo.AlertActionHandler;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * Class for handling results from a Details screen and reporting them as updates to the View.
 */
public class DetailsResultHandler {
    private static final String TAG = "DetailsResultHandler";

    private final TaskQueryManager listController;
    private final MainListActivity owner;
    private int primaryIndex;
    private int secondaryIndex;
    /**
     * Set from the request code on every delete result and read only when the snackbar is
     * scheduled.
     */
    private boolean isResultOk;

    public DetailsResultHandler(final MainListActivity owner, final TaskQueryManager listController,
            final int primaryIndex, final int secondaryIndex) {
        this.owner = owner;
        this.listController = listController;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    /**
     * Handles a result returned from the details screen.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any other result code, including a cancel, is ignored.
        switch (resultCode) {
            // The item was saved.
            case Activity.RESULT_OK:
                handleSaveResult(data);
                break;
            // The item was deleted. For request code 1 the snackbar is shown after a delay.
            case Activity.RESULT_FIRST_USER:
                isResultOk = requestCode == 1;
                handleDeleteResult(data);
                break;
        }
    }

    /**
     * Deletes the item described by the incoming intent and shows a snackbar for it.
     */
    private void handleDeleteResult(final Intent data) {
        // The class loader must be set before any parcelable extra is read, or ProfileValue cannot
        // be unmarshalled from the extras.
        data.setExtrasClassLoader(ProfileValue.class.getClassLoader());
        final String subject = data.getStringExtra("key_extra_subject");
        final ProfileValue profile = data.getParcelableExtra("key_extra_profile");
        // -1 marks a missing account id and is rejected below.
        final long accountId = data.getLongExtra("key_extra_account_id", -1);
        final Uri uri = data.getParcelableExtra("key_extra_uri");
        // If the extra is absent, only this instance is deleted.
        final boolean deleteAllInstances = data.getBooleanExtra(
                "key_extra_delete_all_instances", false);

        // If the profile, account, or uri is null/invalid, we cannot proceed with the deletion
        if (profile == null || uri == null || accountId == -1) {
            Logger.e(TAG, "Could not delete item due to missing profile, account, or uri");
            return;
        }
        final int id = Integer.parseInt(uri.getLastPathSegment());

        // Initiate the deletion of this item, and keep the alert action handler for
        // displaying in the snackbar.
        final ItemInfo info = new ItemInfo(profile, accountId, id, subject);
        final AlertActionHandler alertHandler =
                owner.deleteItem(listController, info, deleteAllInstances);

        // Show the snackbar after 300 ms if requested, otherwise immediately.
        if (isResultOk) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. The runnable keeps owner and alertHandler
            // alive for the 300 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskNotesUtils.showSnackbarFormatted(owner, alertHandler, subject,
                            primaryIndex, secondaryIndex);
                }
            }, 300);
        } else {
            // The indices passed here are the ones given at construction. They never change
            // afterwards.
            TaskNotesUtils.showSnackbarFormatted(owner, alertHandler, subject,
                    primaryIndex, secondaryIndex);
        }
    }

    /**
     * Updates the owner if an item was saved, clearing the search first when the item is new.
     */
    private void handleSaveResult(final Intent data) {
        // Nothing happens unless the details screen reported the item as saved. A missing extra
        // counts as not saved.
        if (data.getBooleanExtra("key_extra_is_item_saved", false)) {
            final boolean isCreateNew = data.getBooleanExtra(
                    "key_extra_is_creating_new", false);
            if (isCreateNew) {
                // Clear the current search if we created a new item.
                owner.clearSearch();
            }

            owner.showToast();
        }
    }
}
