/*
 * Represents an IN or NOT IN test as a binary expression whose operator carries the negation.
 * There is no separate flag, so isNot and setNot read and write the operator itself.
 */
package com.telrito.jsqlparser.expression.operators.relational;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.BinaryExpression;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

/**
 * left [NOT] IN right, the right side an expression list, a sub-select or a bound variable.
 */
public class InExpression extends BinaryExpression<Boolean> {
    private static final long serialVersionUID = 1L;

    public InExpression() {
        super(Ops.IN);
    }

    public InExpression(Expression<?> leftExpression, Expression<?> rightExpression) {
        this();
        setLeftExpression(leftExpression);
        setRightExpression(rightExpression);
    }

    public boolean isNot() {
        return getOps() == Ops.NOT_IN;
    }

    public void setNot(boolean not) {
        // setNot(true) followed by setNot(false) returns the node to plain IN; if setOps sets any
        // operator other than NOT_IN, isNot reports false.
        setOps(not ? Ops.NOT_IN : Ops.IN);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
