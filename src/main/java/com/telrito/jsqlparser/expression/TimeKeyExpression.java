/*
 * Models keyword functions such as CURRENT_DATE that are written without parentheses. The text is
 * matched to a date-time operator, stored as the function's operator, and returned by name from
 * getStringValue.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;

import java.security.InvalidParameterException;

/**
 * A "SQL-standard" function like CURRENT_TIME, CURRENT_DATE or a function
 * written without parentheses.
 */
public class TimeKeyExpression extends FunctionBase<Comparable>  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Matching ignores case and checks only the prefix, so current_date() upper-cases to text that
	 * starts with CURRENT_DATE and still matches.
	 */
	static Operator getDateTimeOps(String value) {
		if(value != null) {
			value = value.toUpperCase() ;
			if(value.startsWith(Ops.DateTimeOps.CURRENT_DATE.toString())) {
				return Ops.DateTimeOps.CURRENT_DATE ;
			} else if(value.startsWith(Ops.DateTimeOps.CURRENT_TIMESTAMP.toString())) {
				// This is checked before CURRENT_TIME because CURRENT_TIME is a prefix of
				// CURRENT_TIMESTAMP; swapping the checks would map CURRENT_TIMESTAMP to
				// CURRENT_TIME. LOCALTIMESTAMP is checked before LOCALTIME for the same reason.
				return Ops.DateTimeOps.CURRENT_TIMESTAMP ;
			} else if(value.startsWith(Ops.DateTimeOps.CURRENT_TIME.toString())) {
				return Ops.DateTimeOps.CURRENT_TIME ;
			} else if(value.startsWith(com.telrito.dsl.core.types.Ops.DateTimeOps.LOCALTIMESTAMP.toString())) {
				return com.telrito.dsl.core.types.Ops.DateTimeOps.LOCALTIMESTAMP ;
			} else if(value.startsWith(com.telrito.dsl.core.types.Ops.DateTimeOps.LOCALTIME.toString())) {
				return com.telrito.dsl.core.types.Ops.DateTimeOps.LOCALTIME ;
			}

		}
		// Null or unmatched text throws InvalidParameterException, so both the constructor and
		// setStringValue fail without storing an operator.
		throw new InvalidParameterException() ;
	}
	
	public TimeKeyExpression(final String value){
		super(getDateTimeOps(value)); 
	}
	
	
	public String getStringValue() {
		return getOps().name(); 
	};
	
	
	public void setStringValue(String string) {
		setOps(getDateTimeOps(string));
	}
}
