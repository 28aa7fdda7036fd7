/*
 * Represents the SQL NULL literal: it prints as NULL, reports itself as both null and constant,
 * and dispatches to the visitor's NullValue overload.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * The null value of a WHERE condition (" ... IS NULL" or " ... IS NOT NULL").
 */
public class NullValue<T> extends AbsExpression<T>  {
	private static final long serialVersionUID = 1L;
	public NullValue() {
		this(Object.class) ;
	}
	public NullValue(Class<?> clazz) { super(clazz); }
	
	
	/**
	 * Shared instance created lazily with double-checked locking. The volatile field stops another
	 * thread from seeing a half-built object. The public constructors can still create separate
	 * instances.
	 */
	static volatile NullValue instacne = null ;
	public static NullValue getInstance() {
		if(instacne == null) {
			synchronized(NullValue.class) {
				if(instacne == null) {
					instacne = new NullValue();
				}
			}
		} 
		return instacne ;
	}
    
	@Override
	public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException{
		expressionVisitor.visit(this);
	}
	@Override
	public String toString() {
		return "NULL";
	}
	@Override
	public boolean isNull() { return true ; }
	
	@Override
	public boolean isConstant() { return true ;}
}
