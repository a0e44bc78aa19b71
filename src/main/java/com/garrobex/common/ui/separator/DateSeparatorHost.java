package com.garrobex.common.ui.separator;

/**
 * Marks an activity whose lists show date separators.
 */
public interface DateSeparatorHost {
}
