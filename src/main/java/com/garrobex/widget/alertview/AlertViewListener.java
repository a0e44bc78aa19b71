package com.garrobex.widget.alertview;

/**
 * Hears what happens to an alert: it is shown, one of its buttons or its body is tapped, and it
 * ends. An alert ends once, as accepted: by its positive button, when its time is up, or when it is
 * dismissed.
 */
public interface AlertViewListener {

    /**
     * How an alert ended.
     */
    enum AlertAction {
        BUTTON, TIMEOUT, DISMISS
    }

    /**
     * A tap on the alert that does not end it: on its body, or on its neutral button.
     */
    enum AlertEventType {
        TAP, BUTTON_NEUTRAL
    }

    void onShown(AlertView alertView);

    void onPositiveClick(AlertView alertView, AlertAction action);

    void onButtonClick(AlertView alertView, AlertEventType event);
}
