package com.garrobex.concierge;

/**
 * Stand-in for the Concierge billing service's client library: told when the state of a package
 * changes.
 */
public interface ConciergeStateCallback {
    void onStateChanged(String packageName);
}
