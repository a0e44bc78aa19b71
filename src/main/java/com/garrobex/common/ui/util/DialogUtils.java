package com.garrobex.common.ui.util;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;

/**
 * Utility class to display dialogs without throwing IllegalStateException on errors (saving instance
 * state errors due to {@link FragmentManager} and {@link DialogFragment}).
 */
public class DialogUtils {

    /**
     * Checks whether the fragment manager has already saved its state.
     *
     * @param manager dialog's fragment manager.
     *
     * @return true if instance state has been saved.
     */
    private static boolean isStateSaved(FragmentManager manager) {
        // isStateSaved() available since Build.VERSION_CODES.O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return manager.isStateSaved();
        }
        // Below O there is no such query, so the state is treated as not saved and the catch below
        // covers any failure.
        return false;
    }

    public static void showDialogSafely(FragmentManager manager, DialogFragment dialog,
            String tag) {
        try {
            // Skips a dialog that is already added, so the same fragment is not shown twice.
            if (!dialog.isAdded()
                    && !isStateSaved(manager)) {
                dialog.show(manager, tag);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
