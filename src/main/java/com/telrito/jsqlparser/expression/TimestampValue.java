/*
 * Holds a SQL timestamp literal as java.sql.Timestamp. It is parsed from Timestamp.valueOf text,
 * optionally wrapped in the inherited quotation character, and printed back in JDBC {ts '...'}
 * escape form.
 */
package com.telrito.jsqlparser.expression;

import java.sql.Timestamp;

/**
 * A JDBC time stamp like {@code {ts 'xxx'}}
 */
public class TimestampValue extends ConstantExpressionImpl<Timestamp> {
	private static final long serialVersionUID = 1L;
	public static Timestamp parseValue(String value) {
		// A leading quotation character means the first and last characters are removed before
		// parsing. Text not in yyyy-mm-dd hh:mm:ss[.f...] form makes Timestamp.valueOf throw
		// IllegalArgumentException.
		if (value.charAt(0) == quotation) {
			return Timestamp.valueOf(value.substring(1, value.length() - 1));
		} else {
			return Timestamp.valueOf(value.substring(0, value.length()));
		}
	}
	
	public TimestampValue(String value) { 
		super(Timestamp.class, parseValue(value)); 
	}
	public TimestampValue(Timestamp value) { 
		super(Timestamp.class, value); 
	}


	@Override
	public String getStringValue() {
		// Uses Timestamp.toString, which always prints at least one fraction digit, so a value on
		// a whole second ends in .0 inside the braces.
		return "{ts '" + value + "'}";
	}

	@Override
	public void setStringValue(String string) {
		value = parseValue(string);
	}

	public static TimestampValue valueOf(Timestamp value) {
		return new TimestampValue(value);
	}

	public static TimestampValue valueOf(String value) {
		return new TimestampValue(value);
	}
}
