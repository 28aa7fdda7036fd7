/*
 * Applies a Querydsl operator to an ordered list of operand expressions. The superclass type is
 * taken from the operator when the object is built, but getEgressType reads the current operator
 * on every call, so it follows any later setOps.
 */
package com.telrito.jsqlparser.expression;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Operator;
import com.telrito.jsqlparser.SqlVisitException;

import java.util.LinkedList;
import java.util.List;

/**
 * operator expression, applying an operator to a list of expressions
 */
public class OperatorExpress<T> extends AbsExpression<T> {
	private static final long serialVersionUID = -4010067207582151018L;
	protected Operator operator ;
	private List<Expression<?>> explist ;
	public  OperatorExpress(Operator ops) {
		super(ops.getType()); 
		operator = ops ;
		// Only this constructor stores a mutable LinkedList. The varargs constructor and
		// setExpressionList store an immutable Guava copy, whose add throws
		// UnsupportedOperationException.
		explist = new LinkedList<>();  
	}
	public OperatorExpress(Operator ops, List<Expression<?>> list){
		super(ops.getType()); 
		operator = ops ;
		setExpressionList(list);  
	}
	public OperatorExpress(Operator ops, Expression<?>... exps){
		super(ops.getType()); 
		operator = ops ;
		// A null varargs array becomes an empty list. ImmutableList.copyOf throws
		// NullPointerException if any element is null, and setExpressionList applies the same rule
		// to lists.
		explist = exps == null ? ImmutableList.of() : ImmutableList.copyOf(exps);  
	}
	public void setExpressionList(List<Expression<?>> list){
		explist = list == null ? ImmutableList.of() : ImmutableList.copyOf(list);
	}
	public List<Expression<?>> getExpressionList() { 
		return explist ;
	}
	// 返回代数需要的运算表达式
	public Expression<?>[] getEgerssExpressionList() { 
		List<Expression<?>> explist = getExpressionList();
		// Builds a fresh array on each call. A null or empty list gives a zero-length array rather
		// than null, so callers can loop over it without a check.
		if(explist == null || explist.isEmpty()) return new Expression[0] ;
		Expression<?>[] r = new Expression[explist.size()] ;
		return explist.toArray(r);
	}
	
	protected void setOps(Operator op) {
		operator = op ;
	}
	
	public Operator getOps() {
		return operator ;
	}
	@Override
	public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
		expressionVisitor.visit(this);
	}
	public String getOPName() {
		return operator.name() ;
	}
	@Override
	public Class<?> getEgressType() {
		return operator.getType();
	}
}
