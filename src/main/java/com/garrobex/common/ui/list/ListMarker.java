package com.garrobex.common.ui.list;

/**
 * Marker interface.
 */
public interface ListMarker
{
}
