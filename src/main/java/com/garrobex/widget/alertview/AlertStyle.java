package com.garrobex.widget.alertview;

/**
 * Alert styles. A host hands an alert view one style resource per style, indexed by ordinal.
 */
public enum AlertStyle {
    SNACKBAR
}
