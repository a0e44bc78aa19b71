package com.garrobex.tasks.provider;

import j2.KeepAliveContentProvider;

/**
 * The Tasks {@link KeepAliveProvider}
 */
public class KeepAliveProvider extends KeepAliveContentProvider {
}
