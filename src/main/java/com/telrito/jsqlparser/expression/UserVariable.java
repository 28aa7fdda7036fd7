/*
 * Represents an @-prefixed user variable with an optional column data type. The name is stored
 * without quotes, and toString joins the variable name with the type name.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.create.table.ColDataType;

/**
 * An user variable, prefixed by @. or @@. Like @num
 */
public class UserVariable extends AbsExpression<Object>  {
	private static final long serialVersionUID = 1L;

	public UserVariable() {
		super(Object.class)  ;
	}

	private String name;
	private boolean doubleAdd = false;
	private ColDataType colType ; // 数据类型

	public ColDataType getColDataType(){ return colType ;}
	public void setColDataType(ColDataType colType){ this.colType = colType  ;}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Quotes are removed when the name is stored, so getName and the printed form show the
		// bare name.
		this.name = stringWithoutQuote(name);
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException{
		expressionVisitor.visit(this);
	}

	public boolean isDoubleAdd() {
		return doubleAdd;
	}

	public void setDoubleAdd(boolean doubleAdd) {
		this.doubleAdd = doubleAdd;
	}

	public String getVaribleName() {
        // Adds one extra @ only when doubleAdd is set. For example, name x gives @x with doubleAdd
        // set and x without it.
        return (doubleAdd ? "@" : "") + name;
	}
	
	public String getSQLType() {
		// Returns null when no column type has been set.
		return colType == null ? null : colType.getDataType();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(getVaribleName());
		// The type is appended after a dot only when one is present. For example, name x with
		// doubleAdd set and type INT prints as @x.INT.
		if(colType != null) {
			str.append(".").append(colType.getDataType());
		}
        return str.toString();
	}
}
