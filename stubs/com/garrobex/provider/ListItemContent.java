package com.garrobex.provider;

import android.net.Uri;

/**
 * Stand-in for the infrastructure app's list-item content: one row for each item, with the
 * columns of {@link ListItemContract.Columns} and those of the task it shows.
 * {@code CONTENT_URI/filter/<text>} keeps the rows whose {@code filterColumn} (query parameter,
 * default primary_text) holds the text; with {@code getHeaders=true} the cursor's extras carry
 * {@code sect_titles} and {@code sect_counts} for the sort order in force (due_date, title,
 * priority or creation_date).
 */
public final class ListItemContent {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AccountContract.AUTHORITY + "/listitems");

    private ListItemContent() {
    }
}
