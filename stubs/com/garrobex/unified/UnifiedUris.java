package com.garrobex.unified;

import android.net.Uri;

/**
 * Stand-in for the infrastructure's unified URIs: the same content seen across all profiles,
 * under the authority prefix {@code com.garrobex.unified.} (the prefix that ProfileCursorLoader
 * tests). {@code content://com.garrobex.x/...} becomes {@code content://com.garrobex.unified.x/...}.
 */
public final class UnifiedUris {
    public static final String AUTHORITY_PREFIX = "com.garrobex.unified.";

    private UnifiedUris() {
    }

    public static Uri toUnifiedUri(Uri uri) {
        String authority = uri.getAuthority();
        if (authority.startsWith(AUTHORITY_PREFIX)) {
            return uri;
        }
        String name = authority.startsWith("com.garrobex.") ? authority.substring("com.garrobex.".length()) : authority;
        return uri.buildUpon().authority(AUTHORITY_PREFIX + name).build();
    }
}
