/*
 * Linkifier rule: each match of the platform's e-mail address pattern becomes a link to the match
 * prefixed with mailto:, never left as plain text.
 */
package com.garrobex.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Links e-mail addresses to mailto: targets.
 */
public class EmailLinkRule implements Linkifier.LinkifyRule {
    @Override
    public Pattern getPattern() {
        return Patterns.EMAIL_ADDRESS;
    }

    @Override
    public String getHref(final String match) {
        return "mailto:" + match;
    }
}
