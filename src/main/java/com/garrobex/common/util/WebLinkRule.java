package com.garrobex.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Links web addresses; one without a scheme gets http://.
 */
public class WebLinkRule implements Linkifier.LinkifyRule {
    @Override
    public Pattern getPattern() {
        return Patterns.WEB_URL;
    }

    @Override
    public String getHref(final String match) {
        return match.contains("://") ? match : "http://" + match;
    }
}
