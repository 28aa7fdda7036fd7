/*
 * Wraps one ExpressionList so it can stand as a single bracketed item, and prints it through
 * PlainSelect.getStringList.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;

import java.io.Serializable;

/**
 * A bracketed list of values, e.g. one tuple of a partition's VALUES IN.
 */
public class ExpressionListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private ExpressionList expressionList;

    public ExpressionListItem() {
    }

    public ExpressionListItem(ExpressionList expressionList) {
        this.expressionList = expressionList;
    }

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(ExpressionList expressionList) {
        this.expressionList = expressionList;
    }

    @Override
    public String toString() {
        // A missing wrapped list passes null on to getStringList instead of calling getExpressions
        // on null; the two true flags match the ones ColDataType passes.
        return PlainSelect.getStringList(expressionList == null ? null : expressionList.getExpressions(), true, true);
    }
}
