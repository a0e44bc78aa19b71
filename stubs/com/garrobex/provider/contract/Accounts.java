package com.garrobex.provider.contract;

import android.net.Uri;

import com.garrobex.provider.AccountContract;

/**
 * Stand-in for the infrastructure app's account entries: the folders that each account holds,
 * with columns _id, account_id, type (43: the account's tasks folder), parent_entity_uri, and the
 * name and mime_type of the folders that the folder screens make (folderprovider.FolderProviderContract).
 */
public final class Accounts {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AccountContract.AUTHORITY + "/folders");

    private Accounts() {
    }
}
