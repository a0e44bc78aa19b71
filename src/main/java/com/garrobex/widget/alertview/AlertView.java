package com.garrobex.widget.alertview;

/**
 * One shown alert, as its listeners see it.
 */
public interface AlertView {

    /**
     * The listener hears nothing more from this alert.
     */
    void removeListener(AlertViewListener listener);
}
