/*
 * Base for binary operations that yield a number: subclasses supply their operator, and the egress
 * type is fixed to Number whatever the operands are.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;

/**
 * 计算两个表达式,返回一个数字
 */
public abstract class NumberBinaryExpression extends BinaryExpression<Number>  {
	private static final long serialVersionUID = 1L;
	
	public NumberBinaryExpression(Operator ops) {
		super(ops);  
	}
	@Override
	public Class<?> getEgressType() { return Number.class ; }
}
