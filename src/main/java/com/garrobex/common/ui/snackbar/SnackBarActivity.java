package com.garrobex.common.ui.snackbar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dev.utils.checks.Assertions;
import com.garrobex.widget.alertview.AlertConfig;
import com.garrobex.widget.alertview.SnackBarView;

/**
 * Base implementation for SnackBarDisplayer.
 */
public abstract class SnackBarActivity extends AppCompatActivity implements SnackBarDisplayer {
    /**
     * Data of the snackbar last requested. Every dismiss clears it, so it is null when nothing is
     * pending or shown.
     */
    private PendingSnackBar pendingSnackBar;
    private Handler mHandler;

    {
        // The handler binds to the looper of the thread that constructs the activity, so the
        // delayed show runs on that thread.
        mHandler = new Handler();
    }



    @Override
    public void showSnackBar(final String message, final String title, final SnackBarCallback callback){
        showSnackBarWithSubtitle(message, title, null, callback);
    }

    public void showSnackBarWithSubtitle(final String message, final String title, final String subtitle, final SnackBarCallback callback) {
        Assertions.checkArgument(message != null);
        final SnackBarView snackBarView = getSnackBarView();
        if (snackBarView != null) {
            // Any current alert is dismissed first. This also clears pendingSnackBar, so it must
            // come before the assignment below.
            dismissSnackBar();
            // The subtitle is not kept here, so it is never part of the saved state.
            pendingSnackBar = new PendingSnackBar(message, title,callback);
            // the alert is shown after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertConfig.Builder builder;
                    // A null or empty subtitle leaves the subtitle unset. Both builders keep the
                    // alert up for 4500 ms.
                    if (subtitle == null || subtitle.isEmpty()){
                        builder = new AlertConfig.Builder().setMessage(message).setDuration(4500L);
                    } else {
                        builder = new AlertConfig.Builder().setMessage(message).setSubtitle(subtitle).setDuration(4500L);
                    }
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    if (callback != null) {
                        builder.setListener(callback);
                    }
                    // snackBarView was captured when the show was requested. The alert therefore
                    // goes to that view even if getSnackBarView() changes during the 100 ms delay.
                    snackBarView.setCurrentAlert(builder.build());
                }
            }, 100);
        }
    }

    @Override
    public void dismissSnackBar() {
        mHandler.removeCallbacksAndMessages(null);
        if (getSnackBarView() != null) {
            getSnackBarView().dismissCurrentAlert();
        }
        pendingSnackBar = null;
    }

    /**
     * Implement this method in the activity.
     *
     * @return the view associated with this activity  or null
     */
    protected abstract SnackBarView getSnackBarView();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving happens only when a subclass opts in. It reads pendingSnackBar and its callback,
        // so both must be non-null, as the shouldSaveSnackBar() contract requires for the
        // callback.
        if (getSnackBarView() != null && getSnackBarView().hasCurrentAlert() && shouldSaveSnackBar()) {
            Bundle currentAlert = new Bundle();
            currentAlert.putString("asa_snackbar_message", pendingSnackBar.message);
            currentAlert.putString("asa_snackbar_title", pendingSnackBar.title);
            pendingSnackBar.callback.saveState(currentAlert);
            outState.putBundle("asa_snackbar_alert_state", currentAlert);
            // The callback is detached from the live alert once its state is saved, so the alert
            // no longer notifies it.
            getSnackBarView().getCurrentAlert().removeListener(pendingSnackBar.callback);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This key is present only when onSaveInstanceState stored an alert; otherwise nothing is
        // restored.
        Bundle currentAlert = savedInstanceState.getBundle("asa_snackbar_alert_state");
        if (currentAlert != null) {
            onSnackBarRestored(currentAlert.getString("asa_snackbar_message"),
                    currentAlert.getString("asa_snackbar_title"), currentAlert);
        }
    }

    @Override
    protected void onStop() {
        // Stopping dismisses the snackbar and drops its pending data.
        super.onStop();
        dismissSnackBar();
    }

    /**
     * Override this method to control if the state of the snackbar is saved with the activity.
     * If this method returns true, the callback of the snackbar must not be null.
     * @return true if the snackbar state should be saved
     */
    public boolean shouldSaveSnackBar(){
        // Off by default, so nothing is saved unless a subclass overrides this.
        return false;
    }

    /**
     * Override this to receive a callback when the SnackBar is restored.
     * @param message the message for the alert
     * @param title the title for the alert
     * @param parcel the Bundle that was provided to SnackBarCallback.saveState()
     */
    public void onSnackBarRestored(String message, String title, Bundle parcel){
    }

    /**
     * Holds the data of the snackbar being shown.
     */
    private static class PendingSnackBar {
        final String message;
        final String title;
        final SnackBarCallback callback;

        PendingSnackBar(final String message, final String title, final SnackBarCallback callback) {
            this.message = message;
            this.title = title;
            this.callback = callback;
        }
    }
}
