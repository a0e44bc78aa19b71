/*
 * Account-switch dialog whose message lists what will be dropped. It chooses one of seven strings
 * from three flag bits.
 */
package com.garrobex.tasks.ui.dialogs;

import com.garrobex.tasks.R;

public class AccountSwitchDialog extends com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchDialog {
    /**
     * A fresh subclass instance is handed to the base factory, which sets it up and returns it, so
     * the cast back is to the same object.
     */
    public static AccountSwitchDialog newInstance(String accountName, long flags) {
        AccountSwitchDialog dialog = new AccountSwitchDialog();
        return (AccountSwitchDialog) newInstance(dialog, accountName, flags);
    }

    // Each flag bit selects content that is dropped when switching accounts
    @Override
    protected String buildMessage(long flags) {
        // 0 stands for "no string chosen" and is checked when the method returns.
        int message = 0;

        // This bit picks the recurrence family of strings. The other two bits then pick the
        // variant, so flags with this bit and 0x20000000000L set give drop_recurrence_and_tags.
        if ((flags & 0x800000000L) != 0) {
            if ((flags & 0x10000000000L) != 0) {
                if ((flags & 0x20000000000L) != 0) {
                    message = R.string.account_switch_dialog_drop_recurrence_rte_and_tags;
                } else {
                    message = R.string.account_switch_dialog_drop_recurrence_and_rte;
                }
            } else {
                if ((flags & 0x20000000000L) != 0) {
                    message = R.string.account_switch_dialog_drop_recurrence_and_tags;
                } else {
                    message = R.string.account_switch_dialog_drop_recurrence;
                }
            }
        } else {
            if ((flags & 0x10000000000L) != 0) {
                if ((flags & 0x20000000000L) != 0) {
                    message = R.string.tasksnotesui_account_switch_dialog_drop_rte_and_tags;
                } else {
                    message = R.string.tasksnotesui_account_switch_dialog_drop_rte;
                }
            } else {
                if ((flags & 0x20000000000L) != 0) {
                    message = R.string.tasksnotesui_account_switch_dialog_drop_tags;
                }
            }
        }

        // With none of the three bits set, the message is empty. Bits outside these three are
        // ignored.
        return message == 0 ? "" : getResources().getString(message);
    }
}
