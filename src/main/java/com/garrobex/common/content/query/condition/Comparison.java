package com.garrobex.common.content.query.condition;

import java.util.ArrayList;
import java.util.List;

/** A condition that compares a column with a value using an operator. */
public class Comparison extends Condition {
    private String column;
    private String operator;
    private Object value;
    private boolean nocase;

    /**
     * Constructor.
     *
     * @param column The name of the column.
     * @param operator The operator.
     * @param value The value of the column.
     */
    public Comparison(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
        this.nocase = false;
        // A null value cannot be bound, so the operator becomes a null test. "=", "LIKE" and "IS
        // NULL" map to IS NULL, and any other operator maps to IS NOT NULL.
        if (value == null) {
            if ("IS NULL".equals(operator) || "=".equals(operator) || "LIKE".equals(operator)) {
                this.operator = "IS NULL";
            } else {
                this.operator = "IS NOT NULL";
            }
        }
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        // A null column leaves the text starting with a space.
        if (column != null) {
            builder.append(column);
        }
        builder.append(" ");
        builder.append(operator);
        builder.append(" ");
        // A ? is written only when getArgs adds a value, keeping marks and arguments in step. For
        // example, ("a", "=", 5) gives "a = ? " with [5].
        if (value != null) {
            builder.append("?");
        }
        if (nocase) {
            builder.append(" COLLATE NOCASE");
        }
        return builder.toString();
    }

    @Override
    public List<Object> getArgs() {
        List<Object> list = new ArrayList<Object>();
        if (value != null) {
            list.add(value);
        }
        return list;
    }
}
