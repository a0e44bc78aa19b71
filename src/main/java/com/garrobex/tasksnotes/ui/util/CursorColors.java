package com.garrobex.tasksnotes.ui.util;

import android.database.Cursor;

/**
 * A class used for manipulation or querying of colors represented as integers
 * in a cursor.
 */
public final class CursorColors {
    /**
     * Retrieving a color from a cursor at column {@code color}
     * and if {@code color == 0} then return the {@code defaultColor} instead of black.
     *
     * @param cursor       The cursor from which to get the color value.
     * @param defaultColor The default value to return if {@code color == 0}.
     * @return The color from the cursor or the default value if the cursor's color is zero.
     */
    public static int getColorOrDefault(Cursor cursor, int defaultColor) {
        // The cursor must be positioned on a row that has a "color" column.
        int color = cursor.getInt(cursor.getColumnIndex("color"));
        // Zero means "unset". A stored value of 0 with a default of 5 returns 5, so a real color
        // value of 0 can never be returned from here.
        if (color == 0) {
            color = defaultColor;
        }
        return color;
    }
}
