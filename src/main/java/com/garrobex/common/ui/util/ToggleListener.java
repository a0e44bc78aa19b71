package com.garrobex.common.ui.util;

/**
 * Callback for toggle state changes.
 */
public interface ToggleListener {
    /**
     * Called with the new toggle state.
     */
    void onToggle(final boolean enabled);
}
