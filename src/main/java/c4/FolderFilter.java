package c4;

import android.database.Cursor;

import com.garrobex.provider.ProviderUris;
import com.garrobex.provider.contract.Accounts;

import java.util.ArrayList;
import java.util.List;

import w3.MainActivityRef;

/**
 * The folders this app is permitted to show: those that the infrastructure lets it read, of every
 * profile.
 */
public final class FolderFilter {

    private FolderFilter() {
    }

    /** The ids of the permitted folders, read through the main activity. */
    public static List<Long> getPermittedFolders(final MainActivityRef mainActivity) {
        final List<Long> folders = new ArrayList<>();
        try (Cursor cursor = mainActivity.getContext().getContentResolver().query(
                ProviderUris.forQuery(Accounts.CONTENT_URI), new String[] {"_id"}, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                folders.add(cursor.getLong(0));
            }
        }
        return folders;
    }
}
