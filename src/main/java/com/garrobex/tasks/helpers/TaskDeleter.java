package com.garrobex.tasks.helpers;

import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;

import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.dialogs.DeleteTaskDialog;
import com.garrobex.tasks.ui.list.TaskQuery;
import com.garrobex.tasks.ui.list.handlers.CompletedTasksHandler;
import com.garrobex.tasks.ui.list.handlers.UndoDeleteHandler;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

import java.util.ArrayList;

/**
 * Static entry points for deleting tasks. Every path requires a context that is a
 * SnackBarDisplayer and hands the deletion to a handler shown through a snackbar.
 */
public final class TaskDeleter {

    /**
     * Convenience method to kick off deleting a task {@link TasksContract#CONTENT_URI}
     * with a snackbar.
     * @param context the host context - must be a {@link SnackBarDisplayer}
     * @param queryManager the task query manager - Must not be null
     * @param profile the profile - Must not be null
     * @param accountId the account id
     * @param uri the uri  - Must not be null
     * @param taskSubject the subject of the task
     * @param showUndo show undo or not
     */
    public static void deleteTask(Context context, TaskQueryManager queryManager, ProfileValue profile,
                                  long accountId, Uri uri, String taskSubject, boolean showUndo) {

        // Context, queryManager and subject are not checked here. Context and queryManager are
        // checked later in deleteTaskItem.
        if (profile == null || uri == null) {
            throw new IllegalArgumentException("Arguments to this method should not be null. ");
        }
        // The last path segment must be a numeric id that fits in an int. Anything else throws
        // NumberFormatException.
        int taskId = Integer.parseInt(uri.getLastPathSegment());
        ItemInfo itemInfo = new ItemInfo(profile, accountId, taskId, taskSubject);

        deleteTaskItem(context, queryManager, itemInfo, showUndo);
    }

    private static void deleteTaskItem(Context context, TaskQueryManager queryManager, ItemInfo itemInfo, boolean showUndo) {
        // The context is both cast to SnackBarDisplayer and passed as a context, so it must be
        // both. A null context fails here as well.
        if (queryManager == null || context == null || itemInfo == null || !(context instanceof SnackBarDisplayer)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }

        final UndoDeleteHandler undoHandler = new UndoDeleteHandler(context,
                (SnackBarDisplayer) context,
                queryManager,
                itemInfo,
                showUndo);

        // Both message resources are passed with the subject. Which one is shown is decided by
        // showSnackbarFormatted.
        TaskNotesUtils.showSnackbarFormatted(context,
                undoHandler,
                itemInfo.subject,
                R.string.task_deleted,
                R.string.titled_task_deleted);

    }

    /**
     * Bulk path. The snackbar shows only the item count, and there is no showUndo choice.
     */
    private static void deleteTaskItems(Context context, TaskQueryManager queryManager, ArrayList<ItemInfo> itemInfos) {
        if (queryManager == null || context == null || itemInfos == null || !(context instanceof SnackBarDisplayer)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }

        final UndoDeleteHandler undoHandler = new UndoDeleteHandler(context,
                (SnackBarDisplayer) context,
                queryManager,
                itemInfos);

        TaskNotesUtils.showItemsDeletedSnackbar(context,
                undoHandler,
                itemInfos.size());

    }

    public static void deleteCompletedTasks(Context context, TaskQuery taskQuery) {
        // A null context also fails the instanceof check, so it throws here too.
        if (taskQuery == null || !(context instanceof SnackBarDisplayer)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }
        CompletedTasksHandler undoHandler = new CompletedTasksHandler(context, (SnackBarDisplayer) context, taskQuery);
        TaskNotesUtils.showUndoSnackbar(context, undoHandler, context.getResources().getString(R.string.completed_tasks_deleted));
    }
    /**
     * Workflow to delete one or several tasks.
     * @param adapter the adapter to notify of the delete
     * @param queryManager the task query manager to execute a deletion
     * @param itemInfos the list of ItemInfo to delete
     * @param context the executor context
     * @param fragmentManager the fragment mgr to check for recurrences.
     */
    public static void deleteTasksWithDialog(CursorAdapter adapter, TaskQueryManager queryManager,
                                             ArrayList<ItemInfo> itemInfos,
                                             Context context,
                                             FragmentManager fragmentManager) {

        if (itemInfos == null) {
            throw new IllegalArgumentException("Arguments to this method should not be null.");
        }
        // Only a single item goes through the recurrence check and the dialog. An empty list or
        // several items go straight to the bulk delete with no recurrence prompt.
        if (itemInfos.size() == 1) {
            ItemInfo itemInfo = itemInfos.get(0);
            deleteTaskWithDialog(adapter, queryManager, itemInfo, context, fragmentManager);
        } else {
            deleteTaskItems(context, queryManager, itemInfos);
        }
    }

    /**
     * Workflow to handle a delete
     * @param adapter the adapter to notify of the delete
     * @param queryManager the task query manager to execute a deletion
     * @param objectId the actual object workflow to delete
     * @param context the executor context
     * @param fragmentManager the fragment mgr to check for recurrences.
     */
    public static void deleteTaskFromCursor(CursorAdapter adapter, TaskQueryManager queryManager,
                                            Object objectId,
                                            Context context,
                                            FragmentManager fragmentManager) {

        if (objectId == null) {
            throw new IllegalArgumentException("Arguments to this method should not be null.");
        }
        // Objects that are not a Cursor are ignored without error.
        if (objectId instanceof Cursor) {
            Cursor cursor = (Cursor) objectId;
            ItemInfo itemInfo = ItemInfo.fromCursor(cursor, context);
            deleteTaskWithDialog(adapter, queryManager, itemInfo, context, fragmentManager);
        }
    }

    private static void deleteTaskWithDialog(CursorAdapter adapter, TaskQueryManager queryManager,
                                             ItemInfo itemInfo,
                                             Context context,
                                             FragmentManager fragmentManager) {
        if (adapter == null ||
                queryManager == null ||
                itemInfo == null ||
                context == null ||
                fragmentManager == null ||
                !(context instanceof SnackBarDisplayer)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }

        ProfileValue profile = itemInfo.profile;
        long taskId = itemInfo.id;
        Uri uri = ContentUris.withAppendedId(TasksContract.CONTENT_URI, taskId);
        // A task with further occurrences asks the user how to delete. Otherwise it is deleted at
        // once with undo off.
        boolean hasMoreOccurrences = RecurrenceUtils.hasMoreOccurrencesForUri(context, profile, uri);
        if (hasMoreOccurrences) {
            DeleteTaskDialog dialog = DeleteTaskDialog.newInstance(
                    adapter,
                    profile,
                    itemInfo.accountId,
                    uri,
                    itemInfo.subject,
                    queryManager,
                    context);
            // The tag is shared with refreshDeleteDialog. An existing dialog is dismissed first so
            // only one is shown.
            DeleteTaskDialog frag = (DeleteTaskDialog) fragmentManager.findFragmentByTag("task_utils.f_delete_dialog");
            if (frag != null) {
                frag.dismiss();
            }
            dialog.show(fragmentManager, "task_utils.f_delete_dialog");
        } else {
            deleteTaskItem(context, queryManager, itemInfo, false);
        }
    }

    /**
     * Rebind the dialog's listener in case it is being recreated.
     * @param adapter the adapter to notify of the delete
     * @param fragmentManager the fragment mgr to check for recurrences.
     * @param queryManager the taskquery manager
     * @param context the activity context
     */
    public static void refreshDeleteDialog(CursorAdapter adapter, FragmentManager fragmentManager,
                                           TaskQueryManager queryManager, Context context) {
        if (adapter == null ||
                queryManager == null ||
                context == null ||
                !(context instanceof SnackBarDisplayer)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }
        // Unlike the other entry points, a null fragmentManager is allowed here and simply rebinds
        // nothing.
        if (fragmentManager != null) {
            DeleteTaskDialog dialog = (DeleteTaskDialog) fragmentManager.findFragmentByTag("task_utils.f_delete_dialog");
            if (dialog != null) {
                // The listener field is not saved with the fragment state, so a recreated dialog
                // has none until it is bound again here.
                dialog.bindListener(adapter, queryManager, context);
            }
        }
    }

}
