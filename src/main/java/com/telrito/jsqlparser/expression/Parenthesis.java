/*
 * Wraps one expression in parentheses and takes its result type from the wrapped expression, which
 * the visitor receives through the Parenthesis overload.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * A parenthesis around an expression (this expression can be everything)
 */
public class Parenthesis<T> extends AbsExpression<T>  {
	private static final long serialVersionUID = 1L;
	public Parenthesis() {
		super(Object.class) ;
	}
	public Parenthesis(Expression<T> expression) {
		// The expression must not be null: its egress type is read here and again in
		// setExpression.
		super(expression.getEgressType()); 
		setExpression(expression) ;
	}
	private Expression<T> expression;

	public Expression<T> getExpression() {
		return expression;
	}

	public final void setExpression(Expression<T> expression) {
		this.expression = expression;
		this.setEgressType(expression.getEgressType());
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException{
		expressionVisitor.visit(this);
	}
	/**
	 * Delegates to the inner expression on every call. With the no-argument constructor,
	 * setExpression must run first, or this call fails.
	 */
	@Override
    public Class<?> getEgressType() { return expression.getEgressType() ; }
}
