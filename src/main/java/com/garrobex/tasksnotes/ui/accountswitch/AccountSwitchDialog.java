package com.garrobex.tasksnotes.ui.accountswitch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to move the item to the account named in the title, which cannot keep the content
 * that the flags name. The subclass words the message for the flags.
 */
public abstract class AccountSwitchDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onSwitchConfirmed();

        void onSwitchCancelled();
    }

    private Listener listener;

    /**
     * Puts the arguments on the given dialog and returns it.
     */
    protected static AccountSwitchDialog newInstance(final AccountSwitchDialog dialog, final String accountName,
                                                     final long flags) {
        final Bundle args = new Bundle();
        args.putString("account_switch_dialog.account_name", accountName);
        args.putLong("account_switch_dialog.flags", flags);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is not kept across recreation; the controller sets it again.
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    protected abstract String buildMessage(long flags);

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("account_switch_dialog.account_name"))
                .setMessage(buildMessage(getArguments().getLong("account_switch_dialog.flags")))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            onCancel(dialog);
        } else if (listener != null) {
            listener.onSwitchConfirmed();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onSwitchCancelled();
        }
    }
}
