/*
 * Represents SQL NOT over a single boolean operand, stored as the only argument of the Ops.NOT
 * operator.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;

/**
 * {@code NOT expression}
 */
public class NotExpression extends UniExpression<Boolean>  {
	private static final long serialVersionUID = 1L;
	public NotExpression(Expression<Boolean> expression) {
		super(Ops.NOT); 
		setExpression(expression);
	}
}
