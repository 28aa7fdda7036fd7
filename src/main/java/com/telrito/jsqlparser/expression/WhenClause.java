/*
 * Holds one WHEN ... THEN ... branch of a CASE as a binary CASE_WHEN expression, with the
 * condition as the left operand and the result as the right operand.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;

public class WhenClause<T> extends BinaryExpression<Object>  {
	private static final long serialVersionUID = 1L;

    public WhenClause() {
    	super(Ops.CASE_WHEN);
	}
    public Expression<T> getThenExpression() {
        // Unchecked cast: the right operand is returned as Expression<T> without its type being
        // verified.
        return (Expression<T>) getRightExpression();
    }

    public void setThenExpression(Expression<T> thenExpression) {
        setRightExpression(thenExpression);
    }

    public Expression<?> getWhenExpression() {
        return getLeftExpression();
    }

    public void setWhenExpression(Expression<?> whenExpression) {
        setLeftExpression(whenExpression);
    }

    @Override
    public String toString() {
        // String concatenation prints a missing condition or result as the word null.
        return "WHEN " + getWhenExpression() + " THEN " + getThenExpression();
    }
}
