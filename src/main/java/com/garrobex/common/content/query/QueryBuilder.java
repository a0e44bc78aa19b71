package com.garrobex.common.content.query;

import android.net.Uri;

import com.garrobex.common.content.query.condition.Condition;
import com.garrobex.common.content.query.sort.SortOrder;

import java.util.ArrayList;
import java.util.List;

/** Builder for safely constructing Query objects. */
public class QueryBuilder {
    private Uri uri;
    private Condition condition;
    private String[] projection;
    private List<String> groupBy;
    private List<SortOrder> columns;

    /** Constructs a QueryBuilder. */
    public QueryBuilder() {
        columns = new ArrayList<SortOrder>();
        groupBy = new ArrayList<String>();
    }

    /**
     * Adds a condition to the query.
     *
     * @param c The condition.
     */
    public QueryBuilder where(Condition c) {
        // A null condition is ignored. Repeated calls nest to the left: a, b, c become ((a AND b)
        // AND c), rendered as "a = ? AND b = ? AND c = ?".
        if (c != null) {
            if (condition == null) {
                // if no condition, make the first add the master
                condition = c;
            } else {
                // otherwise AND it with the existing condition
                condition = condition.and(c);
            }
        }
        return this;
    }

    /**
     * Appends the list of columns to the existing columns to sort on.
     *
     * @param columns The columns.
     */
    public QueryBuilder addColumns(String... columns) {
        // Every column is sorted ascending and appended after the columns already present.
        if (columns != null) {
            for (String column : columns) {
                this.columns.add(SortOrder.ascending(column));
            }
        }
        return this;
    }

    /** Builds the Query. */
    public ContentQuery build() {
        // Arguments come from the same condition as the selection, so their order matches the ?
        // marks.
        return new ContentQuery(uri, projection, buildSelection(), collectArgs(), buildColumns());
    }

    private String buildSelection() {
        StringBuilder builder = new StringBuilder();
        appendWhere(builder);
        // The GROUP BY text goes into the selection string, after the WHERE text.
        appendGroupBy(builder);
        return builder.toString();
    }

    private void appendWhere(StringBuilder builder) {
        // if we have a condition object, use it!
        if (condition != null) {
            builder.append(condition.toSql());
        }
    }

    private void appendGroupBy(StringBuilder builder) {
        if (groupBy.size() > 0) {
            builder.append(" GROUP BY ");
            for (String column : groupBy) {
                builder.append(column);
                builder.append(", ");
            }
            // This drops the trailing ", " after the last column.
            builder.setLength(builder.length() - 2);
        }
    }

    private List<Object> collectArgs() {
        List<Object> args = new ArrayList<Object>();
        if (condition != null) {
            args.addAll(condition.getArgs());
        }
        return args;
    }

    private String buildColumns() {
        StringBuilder builder = new StringBuilder();
        // With no columns the result is "", which ContentQuery reports as no sort order.
        if (columns.size() > 0) {
            for (SortOrder column : columns) {
                builder.append(column.toClause());
                builder.append(", ");
            }
            builder.setLength(builder.length() - 2);
        }
        return builder.toString();
    }
}
