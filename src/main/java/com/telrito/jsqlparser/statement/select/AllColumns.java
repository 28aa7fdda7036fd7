/*
 * Models the bare star of a select list as both an expression with Object as its value type and a
 * select item, so either an ExpressionVisitor or a SelectItemVisitor can dispatch on it.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

/**
 * All the columns: "*".
 */
public class AllColumns extends AbsExpression<Object> implements SelectItem<Object> {
    private static final long serialVersionUID = 1L;

    public AllColumns() {
        super(Object.class);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(SelectItemVisitor selectItemVisitor) {
        selectItemVisitor.visit(this);
    }

    @Override
    public String toString() {
        return "*";
    }
}
