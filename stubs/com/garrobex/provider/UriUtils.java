package com.garrobex.provider;

import android.net.Uri;

import com.garrobex.unified.UnifiedUris;

/**
 * Stand-in for the infrastructure's URI helper: a content URI prepared for a query that spans
 * every profile, which is its unified form.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static Uri prepareUri(Uri uri) {
        return UnifiedUris.toUnifiedUri(uri);
    }
}
