package com.garrobex.tagging;

import android.net.Uri;

/**
 * Stand-in for the infrastructure's tagging helper: the URI of the tags used by the items of a
 * content URI.
 */
public final class TagUriUtils {
    private TagUriUtils() {
    }

    public static Uri getTagsUri(Uri itemsUri) {
        return itemsUri.buildUpon().appendPath("tags").build();
    }
}
