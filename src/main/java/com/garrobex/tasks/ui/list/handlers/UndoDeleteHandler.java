/*
 * Deletes one or several tasks through DeleteItemHandler against the tasks content URI, and for a
 * single task can also call RecurrenceUtils.markDeadOccur on it. Only the single-item constructor
 * accepts the all-instances flag; the multi-item constructor fixes it to false. onBeforeDelete
 * runs the base step first and then applies the flag, and saveState writes the flag beside the
 * base state.
 */
package com.garrobex.tasks.ui.list.handlers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tasks.helpers.RecurrenceUtils;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.undo.DeleteItemHandler;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

import java.util.ArrayList;

public class UndoDeleteHandler extends DeleteItemHandler {
    /**
     * Bundle key under which saveState stores the all-instances flag.
     */
    private static final String KEY_SHOULD_DELETE_ALL_INSTANCES = "task_info_undo_delete_handler.should_delete_all_instances";
    private final boolean deleteAllInstances;
    public UndoDeleteHandler(Context context, SnackBarDisplayer displayer,
                             TaskQueryManager taskQueryManager, ItemInfo item,
                             boolean shouldDeleteAllInstances) {
        super(context, displayer, taskQueryManager, item, TasksContract.CONTENT_URI);
        deleteAllInstances = shouldDeleteAllInstances;
    }
    /**
     * Construct a multi item delete handler
     */
    public UndoDeleteHandler(Context context, SnackBarDisplayer displayer,
                             TaskQueryManager taskQueryManager, ArrayList<ItemInfo> items) {
        super(context, displayer, taskQueryManager, items, TasksContract.CONTENT_URI);
        deleteAllInstances = false;
    }

    @Override
    public void onBeforeDelete() {
        super.onBeforeDelete();
        if (deleteAllInstances) {
            // Uses the first selected item; the flag can only be true through the single-item
            // constructor.
            ItemInfo item = selectedItems.get(0);
            // Builds the task's row URI by appending its id, so an id of 42 gives the content URI
            // followed by /42.
            Uri taskUri = ContentUris.withAppendedId(TasksContract.CONTENT_URI, item.id);
            RecurrenceUtils.markDeadOccur(mContext, item.profile, taskUri);
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // With a null bundle the flag is not written.
        if(bundle != null) {
            bundle.putBoolean(KEY_SHOULD_DELETE_ALL_INSTANCES, deleteAllInstances);
        }
    }
}
