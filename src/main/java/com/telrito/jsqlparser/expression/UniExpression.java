/*
 * Base for operators with exactly one operand. The operand is kept as a one-element list in the
 * inherited expression list.
 */
package com.telrito.jsqlparser.expression;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Operator;

import java.util.List;

public abstract class UniExpression<T> extends FunctionBase<T> {
	private static final long serialVersionUID = 1L;
	
	public UniExpression(Operator ops) {
		super(ops) ;  
	}
	@Override
	public void setExpressionList(List<Expression<?>> list) {
		super.setExpressionList(list);
		// The size check runs only when assertions are enabled, and only after the list has
		// already been stored.
		assert list.size() == 1 ;
	}
	public Expression<?> getExpression() {
		// Reads element 0 directly, so an operand must be set before this is called.
		return getExpressionList().get(0) ;
	}
	public void setExpression(Expression<?> expression) {
		super.setExpressionList(ImmutableList.of(expression));
	}
}
