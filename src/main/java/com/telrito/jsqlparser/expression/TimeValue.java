/*
 * Holds a SQL time literal as java.sql.Time. It is parsed from hh:mm:ss text, with or without
 * surrounding quotes, and printed back in JDBC escape form.
 */
package com.telrito.jsqlparser.expression;

import java.sql.Time;

/**
 * A time value.
 */
public class TimeValue extends ConstantExpressionImpl<Time> {
	private static final long serialVersionUID = 1L;
	public static Time parseValue(String value) {
		// When the first character is the inherited quotation character, both the first and last
		// characters are dropped before parsing. Empty text throws
		// StringIndexOutOfBoundsException, and malformed text makes Time.valueOf throw
		// IllegalArgumentException.
		if (value.charAt(0) == quotation) {
			return Time.valueOf(value.substring(1, value.length() - 1));
		} else {
			return Time.valueOf(value.substring(0, value.length()));
		}
	}

	public TimeValue(String value) {
		super(Time.class, parseValue(value));
	}
	public TimeValue(Time value) {
		super(Time.class, value);
	}


	@Override
	public String getStringValue() {
		// Prints the Time's own text inside the escape, for example {t '10:15:00'}.
		return "{t '" + value + "'}";
	}

	@Override
	public void setStringValue(String string) {
		value = parseValue(string);
	}

	public static TimeValue valueOf(Time value) {
		return new TimeValue(value);
	}

	public static TimeValue valueOf(String value) {
		return new TimeValue(value);
	}
}
