package com.garrobex.provider.tasks;

import android.net.Uri;

/**
 * Stand-in for the infrastructure app's task contract: the tasks provider lives in that app
 * (here {@link com.garrobex.infrastructure.InfrastructureProvider}). The one task contract of
 * this build; the callers that named it otherwise point here.
 */
public final class TasksContract {
    public static final String AUTHORITY = "com.garrobex.taskprovider";

    /** Tasks; one task is {@code CONTENT_URI/<id>}. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tasks");

    /** MIME type of one task, the type that the app's insert and edit intents carry. */
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.blackberry.task";

    private TasksContract() {
    }
}
