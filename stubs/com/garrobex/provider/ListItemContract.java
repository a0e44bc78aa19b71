package com.garrobex.provider;

/**
 * Stand-in for the infrastructure app's list-item contract.
 */
public final class ListItemContract {
    private ListItemContract() {
    }

    public static final class Columns {
        /** state bits: 1 complete, 2 reminder, 4 high priority, 8 low priority. */
        public static final String[] DEFAULT_PROJECTION = {
                "uri", "mime_type", "primary_text", "tertiary_text", "account_id", "state"};

        private Columns() {
        }
    }
}
