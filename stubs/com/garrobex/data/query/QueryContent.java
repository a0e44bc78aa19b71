package com.garrobex.data.query;

import android.net.Uri;

/**
 * Stand-in for the infrastructure's query content: the URI on which it notifies that the rows of
 * a list query changed.
 */
public final class QueryContent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.data/query");

    private QueryContent() {
    }
}
