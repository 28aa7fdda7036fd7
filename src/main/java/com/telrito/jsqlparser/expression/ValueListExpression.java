/*
 * Wraps an ExpressionList so a list of values can be handled as one expression node. The wrapped
 * list is held by reference, so changes to it show through this node, and it is null after the
 * no-argument constructor until set. accept passes the node to the visitor's overload for this
 * class.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;

/**
 * A parenthesised value list "(1, 2, 3)" used as an expression.
 */
public class ValueListExpression extends AbsExpression<Object> {
    private static final long serialVersionUID = 1L;
    private ExpressionList expressionList;

    public ValueListExpression() {
        super(Object.class);
    }

    public ValueListExpression(ExpressionList expressionList) {
        this();
        this.expressionList = expressionList;
    }

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(ExpressionList expressionList) {
        this.expressionList = expressionList;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
