package com.garrobex.concierge;

/**
 * Stand-in for the Concierge billing service's client library: the paid state of a package.
 * INIT means the service has not answered for the package yet.
 */
public enum ConciergeState {
    INIT,
    NOT_PAID,
    TRIAL,
    PAID
}
