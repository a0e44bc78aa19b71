package com.garrobex.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Links phone numbers of five digits or more to tel: targets.
 */
public class PhoneLinkRule implements Linkifier.LinkifyRule {
    @Override
    public Pattern getPattern() {
        return Patterns.PHONE;
    }

    @Override
    public String getHref(final String match) {
        final String number = match.replaceAll("[^0-9+]", "");
        return number.replace("+", "").length() >= 5 ? "tel:" + number : null;
    }
}
