/*
 * Keeps one alert controller in a slot. setCurrentAlert ends the old one, builds a new controller
 * and its snackbar view, fills the slot, then shows it. A controller clears the slot as its ending
 * starts, so the old view can still be fading while the slot is empty or already holds the next
 * alert.
 */
package com.garrobex.widget.alertview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts one snackbar alert at a time; a new alert dismisses the current one.
 */
public class SnackBarView extends FrameLayout {

    private AlertController currentAlert;

    public SnackBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentAlert(final AlertConfig config) {
        // The old alert's listeners hear DISMISS, and its ending clears the slot before the new
        // controller takes it.
        dismissCurrentAlert();
        final AlertController controller = new AlertController(this, config);
        // One entry per AlertStyle ordinal, and only SNACKBAR gets a style.
        final int[] styles = new int[AlertStyle.values().length];
        styles[AlertStyle.SNACKBAR.ordinal()] = R.style.alertview_snackbar;
        final AlertSnackbar snackbar = new AlertSnackbar(getContext(), config, controller, styles);
        snackbar.setOnClickListener(controller);
        // Set before show, so listeners told in onShown already find this alert current.
        currentAlert = controller;
        controller.show(snackbar);
    }

    public boolean hasCurrentAlert() {
        return currentAlert != null;
    }

    /**
     * Null when no alert is shown.
     */
    public AlertView getCurrentAlert() {
        return currentAlert;
    }

    public void dismissCurrentAlert() {
        if (currentAlert != null) {
            currentAlert.end(AlertViewListener.AlertAction.DISMISS);
        }
    }

    void onAlertEnded(final AlertController alert) {
        // Only the controller in the slot clears it, so an older alert ending cannot empty the
        // slot of a newer one.
        if (currentAlert == alert) {
            currentAlert = null;
        }
    }
}
