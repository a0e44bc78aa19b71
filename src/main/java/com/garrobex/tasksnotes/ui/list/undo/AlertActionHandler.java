/*
 * Ties a snackbar alert to a pending action that subclasses carry out. When the alert is shown,
 * applyCriterion runs. A positive click then runs onBeforeDelete, deleteItems and
 * clearCriterion(true), in that order, unless the neutral button was pressed first. A neutral
 * press cancels the action: it marks it unconfirmed, clears the criterion without deferring and
 * dismisses the snackbar.
 */
package com.garrobex.tasksnotes.ui.list.undo;

import android.content.Context;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.ui.snackbar.SnackBarCallback;
import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.widget.alertview.AlertView;
import com.garrobex.widget.alertview.AlertViewListener;

public abstract class AlertActionHandler implements SnackBarCallback {

    /**
     * Starts true and only the neutral button sets it false; nothing sets it back, so after a
     * cancel, positive clicks do nothing.
     */
    private boolean confirmed = true;

    protected final Context mContext;

    private final SnackBarDisplayer controller;

    public AlertActionHandler(final Context context, final SnackBarDisplayer controller) {
        mContext = context;
        Assertions.checkNotNullWithMessage(context, "Context cannot be null.");
        this.controller = controller;
        Assertions.checkNotNullWithMessage(controller, "Controller cannot be null.");
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onShown(AlertView alert) {
        applyCriterion();
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onPositiveClick(AlertView alertView, AlertViewListener.AlertAction action) {
        if (confirmed) {
            onBeforeDelete();
            deleteItems();
            // Passes true so that subclasses may postpone applying the cleared criterion after the
            // delete.
            clearCriterion(true);
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onButtonClick(AlertView alertView, AlertViewListener.AlertEventType event) {
        // Only the neutral button event is handled; other event types are ignored.
        if (event == AlertViewListener.AlertEventType.BUTTON_NEUTRAL) {
            confirmed = false;
            clearCriterion(false);
            controller.dismissSnackBar();
        }
    }

    protected abstract void clearCriterion(boolean defer);

    protected abstract void applyCriterion();

    protected abstract void onBeforeDelete();

    protected abstract void deleteItems();
}
