/*
 * Pairs a column with a direction string and joins them into a sort clause.
 */
package com.garrobex.common.content.query.sort;

public class SortOrder {

    private String column;
    private String direction;

    public SortOrder(String column, String direction) {
        this.column = column;
        this.direction = direction;
    }

    public String toClause() {
        // Joined with no separator: ascending("name") gives "name ASC "; a null column gives null.
        return column != null ? column + direction : null;
    }

    public static SortOrder ascending(String column) {
        return new SortOrder(column, " ASC ");
    }
}
