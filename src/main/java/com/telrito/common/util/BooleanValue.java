/*
 * Wraps a boolean as a Number so it can pass through numeric code, where true reads as 1 and false
 * as 0 in every numeric view. Non-zero numbers and the strings "true" or "1" in any case map to
 * true; anything else, null included, maps to false. Equality and ordering use only the flag, so
 * the shared TRUE and FALSE constants equal freshly built instances.
 */
package com.telrito.common.util;

public final class BooleanValue extends Number implements Comparable<BooleanValue> {
	private static final long serialVersionUID = 7449221876623964502L;

	public static final BooleanValue TRUE = new BooleanValue(true);
	public static final BooleanValue FALSE = new BooleanValue(false);
	private boolean value;

	/**
	 * Goes through the double constructor, so 0.5 becomes true and 0 becomes false; a null
	 * argument throws NullPointerException.
	 */
	public BooleanValue(Number value) {
		this(value.doubleValue());
	}
	
	public BooleanValue(boolean value) {
		this.value = value;
	}

	public BooleanValue(String s) {
		this(toBoolean(s));
	}

	public BooleanValue(int s) {
		this(s!=0);
	}

	public BooleanValue(long s) {
		this(s != 0);
	}

	public BooleanValue(float s) {
		this(s != 0.0);
	}

	public BooleanValue(double s) {
		this(s != 0.0);
	}

	public static BooleanValue valueOf(boolean b) {
		return (b ? TRUE : FALSE);
	}

	public static BooleanValue valueOf(int b) {
		return (b != 0 ? TRUE : FALSE);
	}

	public static BooleanValue valueOf(long b) {
		return (b != 0 ? TRUE : FALSE);
	}

	public static BooleanValue valueOf(float b) {
		return (b != 0 ? TRUE : FALSE);
	}

	public static BooleanValue valueOf(double b) {
		return (b != 0 ? TRUE : FALSE);
	}

	/**
	 * Returns a shared constant: "TRUE" or "1" give TRUE, while "yes", "2" and null give FALSE.
	 */
	public static BooleanValue valueOf(String name) {
		boolean b = (name != null && (name.equalsIgnoreCase("true") ||name.equalsIgnoreCase("1")));
		return (b ? TRUE : FALSE);
	}
	
	private static boolean toBoolean(String name) {
		return name != null && (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("1"));
	}


	public String toString() {
		return value ? "true" : "false";
	}

	public boolean booleanValue() {
		return value;
	}

	public int intValue() {
		if (value)
			return 1;
		return 0;
	}

	public long longValue() {
		return intValue();
	}

	public float floatValue() {
		return intValue();
	}

	public double doubleValue() {
		return intValue();
	}

	public int compareTo(BooleanValue anotherDouble) {
		return compare(this.value, anotherDouble.value);
	}

	/**
	 * Orders false before true, so compare(false, true) returns -1.
	 */
	public static int compare(boolean d1, boolean d2) {
		if (d1 == d2)
			return 0;
		if(d2){
			return -1;
		}
		return 1;
	}

	public boolean equals(Object obj) {
		return ((obj instanceof BooleanValue) && (((BooleanValue) obj).value == this.value));
	}

	public int hashCode() {
		return value ? 1231 : 1237;
	}

}
