package folderprovider;

import android.net.Uri;

import com.garrobex.provider.contract.Accounts;

/**
 * Stand-in for the folder provider's contract: its folders are the account folders of the
 * infrastructure stand-in (InfrastructureProvider's folders table), with columns _id, account_id,
 * type, parent_entity_uri, name and mime_type (the kind of folder, e.g. a tasks folder).
 */
public final class FolderProviderContract {
    private FolderProviderContract() {
    }

    public static final class FolderContract {
        public static final Uri CONTENT_URI = Accounts.CONTENT_URI;
        public static final String[] PROJECTION = {"_id", "account_id", "type", "parent_entity_uri", "name", "mime_type"};

        private FolderContract() {
        }
    }
}
