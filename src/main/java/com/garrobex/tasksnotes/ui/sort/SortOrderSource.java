package com.garrobex.tasksnotes.ui.sort;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * Interface that provides a data source for the sort order selection.
 */
public interface SortOrderSource extends Delegate {

    /**
     * Marker interface for indicating an object is a {@code SortOption} instance.
     */
    interface SortOption {
    }

    /**
     * Get the array of possible sort options.
     *
     * @return Array of sort option objects.
     */
    SortOption[] getOptions();

    /**
     * Get the currently selected sort option.
     *
     * @return Index of current sort option in the array returned by {@link SortOrderSource#getOptions()}.
     */
    int getSelectedIndex();
}
