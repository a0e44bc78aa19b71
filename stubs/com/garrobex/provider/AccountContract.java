package com.garrobex.provider;

import android.net.Uri;

/**
 * Stand-in for the infrastructure app's account contract. Rows: _id, capabilities (bit 8: tasks),
 * display_name, type, profile_id, color.
 */
public final class AccountContract {
    public static final String AUTHORITY = "com.garrobex.provider";

    private AccountContract() {
    }

    public static final class Accounts {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");

        private Accounts() {
        }
    }
}
