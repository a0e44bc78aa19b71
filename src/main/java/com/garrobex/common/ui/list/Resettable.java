/*
 * Single-method contract for restoring a component's state, as ChoiceModeResetter does.
 */
package com.garrobex.common.ui.list;

public interface Resettable {

    void reset();
}
