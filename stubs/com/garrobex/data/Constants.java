package com.garrobex.data;

/**
 * Stand-in for the infrastructure's data constants.
 */
public final class Constants {
    private Constants() {
    }

    public static final class Account {
        /** Type of the ACTION_INSERT intent that asks the infrastructure to add an account. */
        public static final String INTENT_ACCOUNT_MIME_TYPE = "vnd.android.cursor.item/vnd.garrobex.account";

        private Account() {
        }
    }
}
