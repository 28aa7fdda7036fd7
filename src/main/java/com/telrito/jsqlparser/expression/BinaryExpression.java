/*
 * Function-style node with exactly two operands; subclasses pick the operator, and the operands
 * live in mutable left and right fields.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;

import java.util.List;

public abstract class BinaryExpression<T> extends FunctionBase<T> {

    private static final long serialVersionUID = 1L;
    private Expression<?> leftExpression;
    private Expression<?> rightExpression;

    public BinaryExpression(Operator ops) {
        super(ops);
    }

    public Expression<?> getLeftExpression() {
        return leftExpression;
    }

    public Expression<?> getRightExpression() {
        return rightExpression;
    }

    public void setLeftExpression(Expression<?> expression) {
        leftExpression = expression;
    }

    public void setRightExpression(Expression<?> expression) {
        rightExpression = expression;
    }

    @Override
    public List<Expression<?>> getExpressionList() {
        // Guava's ImmutableList.of rejects null elements, so both sides must be set before this is
        // called; the order is always left, then right.
        return com.google.common.collect.ImmutableList.<Expression<?>>of(leftExpression, rightExpression);
    }
}
