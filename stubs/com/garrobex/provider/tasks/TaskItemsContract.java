package com.garrobex.provider.tasks;

import android.net.Uri;

/**
 * Stand-in for the infrastructure app's contract of task list items: the list rows of the tasks,
 * as {@link com.garrobex.provider.ListItemContent} gives them. Changes to tasks are notified here.
 */
public final class TaskItemsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + TasksContract.AUTHORITY + "/items");

    private TaskItemsContract() {
    }
}
