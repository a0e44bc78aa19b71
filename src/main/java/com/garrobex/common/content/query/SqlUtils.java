package com.garrobex.common.content.query;

import java.util.List;

/**
 * Utility methods for the Query package.
 */
public final class SqlUtils {
    /**
     * Converts a list of objects into an array of their string forms.
     *
     * @param list The list to convert.
     * @return A corresponding String array, or null if the list is null, empty or
     *         its first element is null.
     */
    public static String[] toStringArray(List<Object> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Null elements stay null in the array.
            if (list.get(i) != null) {
                arr[i] = list.get(i).toString();
            }
        }
        // The whole result is null when the first element is null, even if later elements are set.
        return arr[0] == null ? null : arr;
    }

    /**
     * Helper method to substitute each ? with the string form of the matching argument.
     *
     * @param sql The sql statement to build upon, must have the same number of ?.
     * @param args The arguments to bind in order of how they appear in the sql statement.
     * @return A fully SQL string.
     */
    public static String bindArguments(String sql, Object[] args) {
        StringBuilder builder = new StringBuilder();
        int offset = 0;
        // Arguments beyond the number of ? marks are ignored, and ? marks beyond the arguments
        // stay as they are. For example, "a = ? AND b = ?" with [1, null] gives "a = 1 AND b =
        // NULL".
        for (Object arg : args) {
            int index = sql.indexOf("?", offset);
            if (index == -1) {
                break;
            } else {
                builder.append(sql.substring(offset, index));
                if (arg == null) {
                    builder.append("NULL");
                } else {
                    // Values are inserted by toString with no quoting.
                    builder.append(arg.toString());
                }
                offset = index + 1;
            }
        }
        if (offset != sql.length()) {
            builder.append(sql.substring(offset));
        }
        return builder.toString();
    }
}
