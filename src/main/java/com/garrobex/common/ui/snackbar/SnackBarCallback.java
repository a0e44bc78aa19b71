package com.garrobex.common.ui.snackbar;

import android.os.Bundle;

import com.garrobex.widget.alertview.AlertViewListener;

/**
 * Listener for SnackBar events that can save the state of the alert.
 */
public interface SnackBarCallback extends AlertViewListener {

    /**
     * Save your state here.
     * @param parcel the Bundle to save all you values into
     * @see SnackBarActivity#onSnackBarRestored(String, String, Bundle)
     */
    void saveState(Bundle parcel);

}
