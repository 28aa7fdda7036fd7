/*
 * Holds a row value as an optional name and an ExpressionList of its fields. There is no
 * constructor that takes them, so both stay null until the setters are called. accept hands the
 * node to the ExpressionVisitor overload for this class, which decides how the row is written.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;

/**
 * ROW(a, b).
 */
public class RowConstructor extends AbsExpression<Object> {
    private static final long serialVersionUID = 1L;
    private String name;
    private ExpressionList exprList;

    public RowConstructor() {
        super(Object.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExpressionList getExprList() {
        return exprList;
    }

    public void setExprList(ExpressionList exprList) {
        this.exprList = exprList;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
