package com.garrobex.common.ui.delegate;

/**
 * Marker for objects handed out by a {@link DelegateHost.DelegateProvider}.
 */
public interface Delegate {
}
