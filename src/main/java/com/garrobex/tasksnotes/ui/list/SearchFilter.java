package com.garrobex.tasksnotes.ui.list;

import android.net.Uri;

import com.garrobex.common.content.SelectionBuilder;
import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.common.ui.search.SearchDelegate;

import java.util.Locale;

/**
 * Conveys filter strings to its filter listener, and updates its UriQuery
 * object to specify the appropriate URI when filtering is requested.
 */
public class SearchFilter implements SearchDelegate {
    private final UriQuery contentStore;
    private final TextCallback filterListener;
    private SelectionBuilder.Clause observer;


    /**
     * Create SearchFilter with the provided contentStore.
     * @param filterListener Parent listener interested in being notified of filter changes
     */
    public SearchFilter(UriQuery contentStore, String filterColumn, TextCallback filterListener) {
        this.contentStore = contentStore;
        this.filterListener = filterListener;
    }

    @Override
    public SearchFragment.DisplayMode getDisplayMode() {
        return SearchFragment.DisplayMode.ACTION_BAR;
    }

    @Override
    public long getQueryDelay() {
        // No debounce, so every edit re-queries at once.
        return 0;
    }

    @Override
    public void setQuery(final String text) {

        contentStore.beginTransaction().removeClause(observer);
        observer = null;

        // Text that is null, empty or only whitespace clears the filter path.
        final String filter = text == null ? null : text.trim();

        if (filter != null && !filter.isEmpty()) {
            // Produces paths like "filter/buy%20milk" for "buy milk", the shape handleFilterIntent
            // parses.
            contentStore.setPath(String.format(Locale.US, "%s/%s", "filter", Uri.encode(filter)));
        } else {
            contentStore.setPath(null);
        }
        // The listener gets the trimmed text, or null.
        filterListener.onText(filter);
    }
}
