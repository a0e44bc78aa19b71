package com.garrobex.tasksnotes.ui.util;

import android.content.Context;
import android.database.Cursor;

import com.garrobex.common.log.Logger;
import com.garrobex.tasksnotes.ui.R;

/**
 * Used to convert tag names to color.
 */
public final class TagColors {

    /**
     * Sixteen colors. A tag's color depends on its position here, so adding, removing or
     * reordering entries changes the color of existing tags.
     */
    private static final int TAG_COLORS[] = {
            R.color.tasksnotesui_hyper_red,
            R.color.tasksnotesui_crimson_red,
            R.color.tasksnotesui_magenta,

            R.color.tasksnotesui_purple,
            R.color.tasksnotesui_vivid_indigo,
            R.color.tasksnotesui_blue,

            R.color.tasksnotesui_sky_blue, R.color.tasksnotesui_cyan,
            R.color.tasksnotesui_teal,
            R.color.tasksnotesui_emerald_green,

            R.color.tasksnotesui_fresh_green, R.color.tasksnotesui_green,
            R.color.tasksnotesui_burnt_yellow, R.color.tasksnotesui_orange,
            R.color.tasksnotesui_orange_rust, R.color.tasksnotesui_brown};

    /**
     * Attempts to get the color based on the row in the Cursor. Provides a
     * default value if the color cannot be retrieved.
     *
     * @param context      application context
     * @param cursor       cursor positioned on a row with a display_name column
     * @param defaultColor color returned on failure
     * @return color for the row's display name
     */
    public static int getColorForCursor(Context context, Cursor cursor,
                                        int defaultColor) {
        int color = defaultColor;

        try {
            final int name_index = cursor
                    .getColumnIndex("display_name");
            // A missing column (index -1) or an unpositioned cursor throws here, and the catch
            // returns defaultColor.
            final String name = cursor.getString(name_index);
            color = getColorForName(context, name, defaultColor);
        } catch (Exception e) {
            Logger.info("TagColors", e,
                    "Unable to map tag name to color. Returning default color.");
        }

        return color;
    }

    /**
     * Attempts to get the color based on the tag name. Provides a
     * default value if the color cannot
     * be retrieved.
     *
     * @param context      application context
     * @param tag          tag name
     * @param defaultColor color returned if context or tag is null
     * @return color for the tag
     */
    public static int getColorForName(Context context, String tag,
                                      int defaultColor) {
        int color = defaultColor;

        if (context == null) {
            Logger.error("TagColors", "Null context. Returning default color.");
        } else if (tag == null) {
            Logger.error("TagColors", "Null tag. Returning default color.");
        } else {
            // Taking the remainder first keeps the index non-negative for every hash.
            final int hash = Math.abs(tag.hashCode() % TAG_COLORS.length);
            final int color_res = TAG_COLORS[hash];
            // Converts the color resource id into the actual color value.
            color = context.getResources().getColor(color_res);
        }

        return color;
    }
}
