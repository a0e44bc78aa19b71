package com.garrobex.common.util;

/**
 * Formats text shown in a list row according to a filter text.
 */
public interface TextFormatter {

    /**
     * @return the filter text, or null or empty when there is none
     */
    String getFilter();

    CharSequence format(CharSequence text);
}
