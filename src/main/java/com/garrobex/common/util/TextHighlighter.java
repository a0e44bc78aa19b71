/*
 * format checks every position of the text against the filter. Each match gets its own span, and
 * matches never overlap.
 */
package com.garrobex.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

/**
 * Highlights every occurrence of the filter text, ignoring case, with a copy of the given span.
 */
public class TextHighlighter implements TextFormatter {

    private final ForegroundColorSpan span;
    private String filter;

    public TextHighlighter(final ForegroundColorSpan span) {
        this.span = span;
    }

    public void setFilterText(final String filter) {
        this.filter = filter;
    }

    @Override
    public String getFilter() {
        return filter;
    }

    @Override
    public CharSequence format(final CharSequence text) {
        final SpannableString result = new SpannableString(text);
        final String plain = text.toString();
        final int length = filter == null ? 0 : filter.length();
        // A null or empty filter gives length 0, so the loop never runs and the text comes back
        // without highlights.
        for (int i = 0; length > 0 && i + length <= plain.length(); i++) {
            if (plain.regionMatches(true, i, filter, 0, length)) {
                // wrap gives a fresh span each time, since one span object set twice on a
                // Spannable would only move.
                result.setSpan(CharacterStyle.wrap(span), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skips past the match: filter "aa" in "aaaa" marks 0–2 and 2–4, never 1–3.
                i += length - 1;
            }
        }
        return result;
    }
}
