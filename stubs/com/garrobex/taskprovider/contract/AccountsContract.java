package com.garrobex.taskprovider.contract;

import android.net.Uri;

import com.garrobex.provider.tasks.TasksContract;

/**
 * Stand-in for the tasks provider's account contract, which the app uses as its property store:
 * a query on {@code CONTENT_URI/<key>} gives the value in column 0, and an update of
 * {@code CONTENT_URI} with {key: value} sets it.
 */
public final class AccountsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + TasksContract.AUTHORITY + "/accounts");

    private AccountsContract() {
    }
}
