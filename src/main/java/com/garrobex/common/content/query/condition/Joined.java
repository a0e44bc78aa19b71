package com.garrobex.common.content.query.condition;

import java.util.ArrayList;
import java.util.List;

/** A condition that applies and operator to two conditions. */
public class Joined extends Condition {
    private Condition left;
    private String operator;
    private Condition right;

    /**
     * Constructor.
     *
     * @param left The condition on the left side of the operator.
     * @param operator The operator to be applied.
     * @param right The condition on the right side of the operator.
     */
    public Joined(Condition left, String operator, Condition right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public String toSql() {
        // No parentheses are added, so operators nested from different Joined objects follow SQL
        // precedence.
        String sql = operator;
        if (left != null) {
            sql = left.toSql() + sql;
        }
        if (right != null) {
            sql += right.toSql();
        }
        return sql;
    }

    @Override
    public List<Object> getArgs() {
        List<Object> list = new ArrayList<Object>();
        // The left arguments come before the right ones, the same order in which toSql emits their
        // ? marks.
        if (left != null) {
            list.addAll(left.getArgs());
        }
        if (right != null) {
            list.addAll(right.getArgs());
        }
        return list;
    }
}
