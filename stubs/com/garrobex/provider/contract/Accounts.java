package com.garrobex.provider.contract;

import android.net.Uri;

import com.garrobex.provider.AccountContract;

/**
 * Stand-in for the infrastructure app's account entries: the folders that each account holds,
 * with columns _id, account_id, type (43: the account's tasks folder) and parent_entity_uri.
 */
public final class Accounts {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AccountContract.AUTHORITY + "/folders");

    private Accounts() {
    }
}
