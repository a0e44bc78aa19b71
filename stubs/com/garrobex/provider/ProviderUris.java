package com.garrobex.provider;

import android.net.Uri;

import com.garrobex.unified.UnifiedUris;

/**
 * Stand-in for the infrastructure's provider URIs: the URI to query for rows of every profile,
 * each row telling its profile, which is the unified form.
 */
public final class ProviderUris {
    private ProviderUris() {
    }

    public static Uri forQuery(Uri uri) {
        return UnifiedUris.toUnifiedUri(uri);
    }
}
