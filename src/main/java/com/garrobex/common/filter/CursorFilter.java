package com.garrobex.common.filter;

/**
 * Decides whether an item, usually a Cursor at the row in question, matches.
 *
 * @param <T> type of the items
 */
public interface CursorFilter<T> {

    boolean matches(T item);
}
