package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

/**
 * Utility methods to support the manipulation of a {@link Cursor}
 */
public final class CursorUtils {

    /**
     * Applies extras to a cursor if the cursor supports it.
     *
     * @param cursor The cursor to apply the extras to.
     * @param extras The extras to be set on the cursor.
     */
    public static void applyExtras(final Cursor cursor, final Bundle extras) {
        // A null argument becomes an empty Bundle, so the cursor always receives a Bundle.
        final Bundle bundle;
        if (extras == null) {
            bundle = new Bundle();
        } else {
            bundle = extras;
        }
        try {
            // setExtras is reached by reflection, so a cursor that is not an AbstractCursor, or a
            // platform without the method, ends in the catch below instead of failing the caller.
            Class.forName("android.database.AbstractCursor").getMethod("setExtras", new Class[]{Bundle.class}).invoke(cursor, bundle);
        } catch (final Exception ex) {
            // The failure is only logged, and the cursor keeps whatever extras it already had.
            Log.w("PIMDBUtils", "Unable to set section bundle on cursor");
        }
    }
}
