package com.garrobex.tasksnotes.ui.util;

/**
 * Interface describing items that can be combined together into one item.
 *
 * @param <T> Class of the coaleseable
 */
public interface Coalescable<T> {

    /**
     * Asks the implementing object to absorb the input data.
     *
     * @param data The data to absorb
     * @return {@code true} if the item was coalesced successfully
     */
    boolean absorb(T data);
}
