package com.garrobex.common.ui.search;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * Interface for a fragment that wishes to receive search query text input from the embedded SearchFragment.
 */

public interface SearchDelegate extends Delegate {

    /**
     * Notification that the search query has changed.
     *
     * @param query text for the search query.
     */
    void setQuery(String query);

    /**
     * Controls the search display mode.
     *
     * @return The display mode for this delegate.
     */
    SearchFragment.DisplayMode getDisplayMode();

    /**
     * Controls the re-query timeouts.
     *
     * @return Time in ms to delay before first re-query after change of query text. A pause in input will force a
     * re-query if this much time has elapsed.
     */
    long getQueryDelay();

}
