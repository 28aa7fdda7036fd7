package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.LongValue;

import java.io.Serializable;

/**
 * LIMIT row count: a number, a bound variable or NULL (no limit).
 */
public class Limit implements Serializable {
    private static final long serialVersionUID = 1L;
    private Expression<?> rowCount;

    public Limit() {
    }

    public Limit(long rowCount) {
        this.rowCount = LongValue.valueOf(rowCount);
    }

    public Limit(Expression<?> rowCount) {
        this.rowCount = rowCount;
    }

    public Expression<?> getRowCount() {
        return rowCount;
    }

    public void setRowCount(Expression<?> rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * True for "LIMIT NULL" (or no row count at all).
     */
    public boolean isLimitNull() {
        return rowCount == null || rowCount.isNull();
    }

    public boolean isLongConstant() {
        return rowCount instanceof LongValue;
    }

    @Override
    public String toString() {
        return " LIMIT " + (isLimitNull() ? "NULL" : rowCount.toString());
    }
}
