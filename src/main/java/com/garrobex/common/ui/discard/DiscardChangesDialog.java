/*
 * Builds an alert dialog from an inflated layout that holds a cancel view and a discard view. Each
 * click reports to an optional listener and then dismisses the fragment. The listener lives in a
 * plain field, so a fragment recreated by the system starts with it null, and clicks then only
 * dismiss until setListener is called again.
 */
package com.garrobex.common.ui.discard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.garrobex.common.ui.R;

/**
 * A generic discard dialog that displays an option for discarding and one for cancel. A
 * callback will be triggered for both discard and cancel.
 */
public class DiscardChangesDialog extends DialogFragment {
    /**
     * Null until setListener runs. Both click handlers check it, so the dialog still works without
     * a listener.
     */
    private DiscardListener listener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the builder attaches the view itself through
        // setView.
        View dialogView =
                inflater
                        .inflate(R.layout.commonui_discard_changes_dialog, null);
        final TextView cancelButton =
            (TextView) dialogView.findViewById(R.id.discard_dialog_cancel);
        final TextView discardButton =
            (TextView) dialogView.findViewById(R.id.discard_dialog_discard);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DiscardChangesDialog.this.listener != null) {
                    DiscardChangesDialog.this.listener.onCancel(view);
                }
                
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                DiscardChangesDialog.this.dismiss();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DiscardChangesDialog.this.listener != null) {
                    DiscardChangesDialog.this.listener.onDiscard(view);
                }
                
                DiscardChangesDialog.this.dismiss();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * The handlers read the field at click time, so this may be called before or after the dialog
     * is shown, and the latest listener wins.
     */
    public void setListener(final DiscardListener discardListener) {
        this.listener = discardListener;
    }

    public interface DiscardListener {
        /**
         * Each callback receives the clicked view, so one listener can tell the buttons apart.
         */
        void onCancel(View buttonView);
        void onDiscard(View buttonView);
    }
}
