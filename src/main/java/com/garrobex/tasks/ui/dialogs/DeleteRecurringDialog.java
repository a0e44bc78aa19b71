/*
 * Single-choice dialog asking how to delete a recurring item. The chosen value comes from
 * R.array.delete_recurring_values, and the list shows the matching labels. The delete button is
 * enabled only once an option is selected. The selection survives recreation through saved state.
 * Confirm, cancel, and back-out are all passed to a Callback, which is not saved, so hosts such as
 * DeleteTaskDialog.bindListener must set it again.
 */
package com.garrobex.tasks.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.garrobex.tasks.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialog prompting the user to select what option to use when deleting a recurring task.
 */
public class DeleteRecurringDialog extends DialogFragment {

    /**
     * Interface definition for callbacks to be invoked about user interaction.
     */
    public interface Callback {
        /**
         * Invoked when the user confirms deletion.
         *
         * @param dialog the fragment being shown.
         * @param deleteOption the selected option.
         */
        void onConfirmed(DeleteRecurringDialog dialog, int deleteOption);

        /**
         * Invoked when the user cancels deletion.
         *
         * @param dialog the fragment being hidden.
         */
        void onCancelled(DeleteRecurringDialog dialog);
    }

    /** The listener currently registered to receive notifications */
    private Callback listener = null;

    /**
     * Kept so the listeners can reach the positive button after creation.
     */
    private AlertDialog dialog;

    /**
     * The value for each list row, indexed by row position.
     */
    private ArrayList<Integer> deleteValues;

    /**
     * Holds the selected value, not the row index. -1 means nothing is selected yet.
     */
    private int selection;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A restored selection lets onShow enable the delete button right away after recreation.
        if (savedInstanceState != null) {
            selection = savedInstanceState.getInt("DeleteRecurringDialog.selection", -1);
        } else {
            selection = -1;
        }

        Resources res = getResources();
        // Assumes this array matches delete_recurring_labels row for row.
        int[] res_values = res.getIntArray(R.array.delete_recurring_values);
        deleteValues = new ArrayList<>();
        for (int value : res_values) {
            deleteValues.add(value);
        }

        buildDialog(res);

        /* Enable the delete button only when an option is already selected */
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // BUTTON1 is the positive (delete) button. Buttons exist only once the dialog is
                // shown, so they are set here rather than at build time.
                Button b = dialog.getButton(AlertDialog.BUTTON1);
                if (selection == -1) {
                    b.setEnabled(false);
                } else {
                    b.setEnabled(true);
                }
            }
        });

        return dialog;
    }

    private void buildDialog(Resources res) {
        String[] labels = res.getStringArray(R.array.delete_recurring_labels);
        ArrayList<String> resourceList = new ArrayList<>(Arrays.asList(labels));
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, resourceList);

        // A checked item of -1 shows the list with no row selected.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_delete_recurring_task)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setSingleChoiceItems(modeAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        onOptionSelected(w);
                    }
                })
                .setPositiveButton(R.string.commonui_dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        onDeleteConfirmed();
                    }
                })
                .setNegativeButton(R.string.commonui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        onDeleteCancelled();
                    }
                })
                .create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back or an outside tap is reported the same way as the cancel button.
        onDeleteCancelled();
    }

    /**
     *
     * @param listener the listener to set
     */
    public void setListener(Callback listener) {
        // Set again after recreation, because the listener is not saved in the instance state.
        this.listener = listener;
    }

    private void onDeleteConfirmed() {
        if (listener != null) {
            // Passes the selected value. DeleteTaskDialog treats a value of 1 as "show undo".
            listener.onConfirmed(this, selection);
        }
    }

    private void onDeleteCancelled() {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    private void onOptionSelected(int w) {
        // Converts the clicked row position into its configured value.
        selection = deleteValues.get(w);
        Button b = dialog.getButton(AlertDialog.BUTTON1);
        b.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key matches the one read in onCreateDialog. -1 is saved when nothing is selected.
        outState.putInt("DeleteRecurringDialog.selection", selection);
        super.onSaveInstanceState(outState);
    }
}
