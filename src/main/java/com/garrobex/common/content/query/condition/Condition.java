package com.garrobex.common.content.query.condition;

import java.util.List;

/** An abstract object to represent a logical condition. */
public abstract class Condition {
    /**
     * Creates an AND joined condition.
     *
     * @param c The condition to AND.
     */
    public Joined and(Condition c) {
        // This returns a new Joined, and neither operand changes. The receiver renders first, so
        // its arguments come first.
        return new Joined(this, " AND ", c);
    }

    /**
     * Condition builder for an equals condition.
     *
     * @param column  The column name.
     * @param value The column value.
     * @return A comparison object.
     */
    public static Condition equal(String column, Object value) {
        // A null value turns this into an IS NULL test that has no argument.
        return new Comparison(column, "=", value);
    }

    /**
     * Converts the object to a sql string.
     *
     * @return The sql string representation of the condition.
     */
    public abstract String toSql();

    /**
     * Collects all the parameters required for the query.
     *
     * @return A list of parameters.
     */
    public abstract List<Object> getArgs();
}
