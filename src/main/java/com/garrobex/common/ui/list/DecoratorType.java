/*
 * Keys for the decorators that BbListFragment registers in onCreateView.
 */
package com.garrobex.common.ui.list;

public enum DecoratorType {

    UNREAD,

    DATE_SEPARATOR;
}
