package com.garrobex.taskprovider.contract;

import android.net.Uri;

import com.garrobex.provider.tasks.TasksContract;

/**
 * Stand-in for the infrastructure app's tags contract: rows with a {@code name} column, one for
 * each tag used by a task.
 */
public final class TagsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + TasksContract.AUTHORITY + "/tags");

    private TagsContract() {
    }
}
