package com.garrobex.tasks.ui.dialogs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasks.helpers.TaskDeleter;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

/**
 * Dialog that pops up when user tries to delete a recurrent task
 */
public class DeleteTaskDialog extends DeleteRecurringDialog {

    /**
     * @param adapter the adapter to notify of the delete
     * @param profile  the profile
     * @param accountId  the account id where the task is stored
     * @param uri  the task content provider Uri
     * @param taskSubject   the task subject
     * @param queryManager the query manager to execute the deletion
     * @param context the host activity context
     * @return a {@link DeleteTaskDialog}
     */
    public static DeleteTaskDialog newInstance(CursorAdapter adapter,
                                               ProfileValue profile,
                                               long accountId,
                                               Uri uri,
                                               String taskSubject,
                                               TaskQueryManager queryManager,
                                               Context context) {
        // Verify params are non-null
        Preconditions.requireNonNull(adapter);
        Preconditions.requireNonNull(profile);
        Preconditions.requireNonNull(uri);
        Preconditions.requireNonNull(queryManager);
        Preconditions.requireNonNull(context);
        Assertions.checkArgument(context instanceof SnackBarDisplayer);

        Bundle args = new Bundle();
        // Only the profile id is stored. bindListener rebuilds the profile from these arguments
        // with ProfileUtils.getProfile, so this key must match what that call reads.
        args.putLong("com.garrobex.extras.profile.id", profile.profileId);
        args.putLong("account", accountId);
        args.putParcelable("uri", uri);
        args.putString("subject", taskSubject);

        DeleteTaskDialog dialog  = new DeleteTaskDialog();
        dialog.setArguments(args);
        // The listener is bound at creation. A recreated dialog needs refreshDeleteDialog to call
        // bindListener again.
        dialog.bindListener(adapter, queryManager, context);

        return dialog;
    }

    /**
     * Rebind the deletion listener to the host dialog
     * @param adapter the adapter to notify of the delete
     * @param queryManager query manager
     * @param context context
     */
    public void bindListener(final CursorAdapter adapter,
                             final TaskQueryManager queryManager,
                             final Context context) {
        Bundle args = getArguments();

        // Reads back the arguments written in newInstance, so the keys must match exactly.
        final ProfileValue profile = ProfileUtils.getProfile(context, args);
        final Uri uri = args.getParcelable("uri");
        final long accountId = args.getLong("account");
        final String taskSubject = args.getString("subject");

        setListener(new Callback() {

            @Override
            public void onConfirmed(DeleteRecurringDialog dialog, int deleteOption) {
                // An option value of 1 turns undo on in the snackbar. Any other value deletes
                // without undo.
                TaskDeleter.deleteTask(context, queryManager, profile,
                        accountId, uri, taskSubject, deleteOption == 1);
            }

            @Override
            public void onCancelled(DeleteRecurringDialog dialog) {
                // Cancelling deletes nothing but refreshes the adapter so the list redraws the
                // item.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
