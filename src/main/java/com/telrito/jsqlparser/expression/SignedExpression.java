/*
 * Applies a unary prefix sign to one operand. The sign character selects the operator, and
 * toString prints the sign directly before the operand.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;

public class SignedExpression<T> extends UniExpression<T> {
	private static final long serialVersionUID = 1L;
	private char sign;
	
	public SignedExpression(char sign, Expression<T> expression) { 
		super(Ops.WRAPPED);
		setSign(sign); 
		setExpression(expression); 
	}
	public char getSign() {
		return sign;
	}

	public final void setSign(char sign) {
		this.sign = sign;
		// Any character other than +, - or ~ throws IllegalArgumentException.
		if(sign != '+' && sign != '-' && sign != '~') {
			throw new IllegalArgumentException("illegal sign character, only + - ~ allowed") ;
		}
		// The sign - maps to negation, ~ to bitwise NOT, and + to a plain wrapper. For example,
		// sign - with operand 5 prints as -5.
		if(sign == '-') {
			setOps(Ops.NEGATE) ; // 取反
		} else if(sign == '~'){
			setOps(com.telrito.dsl.core.types.Ops.MathOps.BITNOT) ; // 按位取反
		} else {
			setOps(Ops.WRAPPED) ;
		}
		
	}

	@Override
	public final void setExpression(Expression<?> expression) {
		super.setExpression(expression);
		
		setEgressType(expression.getClass());
	}

	@Override
	public String toString() {
		return getSign() + getExpression().toString();
	}

	/**
	 * The reported type is the operand's egress type, read on every call.
	 */
	@Override
    public Class<?> getEgressType() { return getExpression().getEgressType() ;}
}
