/*
 * Converts loosely typed values, such as values read from JSON, into requested Java types, and
 * offers reflection helpers for generics, boxing, arrays, ordering and class loading. The castToX
 * methods that take an Object turn null into null and return a value that already has the target
 * type. They convert numbers, strings, dates and calendars by fixed rules, and most of them report
 * input they cannot convert with JsonParseException. The static map links each supported target
 * class to one of these casters. cast tries direct assignment, arrays from collections, enums,
 * calendars, that map and finally a caller-supplied fallback. The numeric helpers with a check
 * flag choose between exact conversion, which throws ArithmeticException, and plain narrowing.
 */
package com.telrito.common.util;

import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

public final class TypeUtils {

	/**
	 * The private constructor keeps the class from being instantiated, since every member is
	 * static.
	 */
	private TypeUtils() {
	}

	/**
	 * Byte arrays pass through and strings are Base64-decoded through Base64Utils.fastDecode; any
	 * other type raises JsonParseException.
	 */
	public static byte[] castToBytes(Object value) {
		if (value == null) {
			return null;
		}

		Class<?> valueClass = value.getClass();
		if (valueClass == byte[].class) {
			return (byte[]) value;
		}

		if (valueClass == String.class) {
			return Base64Utils.fastDecode((String) value, false);
		}
		throw new JsonParseException("can not cast to int, value : " + value);
	}

	/**
	 * Byte arrays become Base64 text through Base64Utils, which is the reverse of castToBytes;
	 * every other non-null value uses its own toString.
	 */
	public static String castToString(Object value) {
		if (value == null) {
			return null;
		}

		Class<?> valueClass = value.getClass();
		if (valueClass == byte[].class) {
			return Base64Utils.encodeToString((byte[]) value, false);
		}

		return value.toString();
	}

	/**
	 * Only Character and String inputs are accepted. An empty string yields null and a string
	 * longer than one character is rejected, so "a" gives 'a' and "ab" throws.
	 */
	public static Character castToChar(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof Character) {
			return (Character) value;
		}

		if (value instanceof String) {
			String strVal = (String) value;

			if (strVal.length() == 0) {
				return null;
			}

			if (strVal.length() != 1) {
				throw new JsonParseException("can not cast to char, value : " + value);
			}

			return strVal.charAt(0);
		}

		throw new JsonParseException("can not cast to char, value : " + value);
	}

	/**
	 * Numbers count as true when non-zero: integral types are compared as long and other Number
	 * types through doubleValue, so 0.5 gives true. The string checks ignore case, apart from "0"
	 * and "1". "Y" gives true, "n" gives false, and a string outside the set, such as "2", falls
	 * through to the exception.
	 */
	public static Boolean castToBoolean(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof Boolean) {
			return (Boolean) value;
		}

		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).signum() != 0;
		}

		if (value instanceof BigInteger) {
			return !((BigInteger) value).equals(BigInteger.ZERO);
		}

		if (value instanceof Number) {
			// Integral here means BigInteger, Long, Integer, Short or Byte; BigDecimal and
			// BigInteger were handled above, so this branch sees the boxed types.
			if (isIntegral(value)) {
				return longValue((Number) value, false) != 0L;
			}
			return ((Number) value).doubleValue() != 0D;
		}

		if (value instanceof String) {
			String strVal = (String) value;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}

			if ("false".equalsIgnoreCase(strVal) || "0".equals(strVal) || "F".equalsIgnoreCase(strVal)
					|| "N".equalsIgnoreCase(strVal)) {
				return Boolean.FALSE;
			}

			if ("true".equalsIgnoreCase(strVal) || "Y".equalsIgnoreCase(strVal) || "T".equalsIgnoreCase(strVal)
					|| "1".equals(strVal)) {
				return Boolean.TRUE;
			}
		}

		throw new JsonParseException("can not cast to boolean, value : " + value);
	}

	/**
	 * The check flag goes to the byteValue overloads: with it, 300 throws ArithmeticException;
	 * without it, 300 narrows to 44. Strings go to Byte.parseByte with no comma removal, so
	 * out-of-range text throws NumberFormatException instead.
	 */
	public static Byte castToByte(Object value, boolean check) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigDecimal) {
			return byteValue((BigDecimal) value, check);
		}

		if (value instanceof BigInteger) {
			return byteValue((BigInteger) value, check);
		}

		if (value instanceof Number) {
			return byteValue((Number) value, check);
		}

		if (value instanceof String) {
			String strVal = (String) value;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}
			return Byte.parseByte(strVal);
		}

		throw new JsonParseException("can not cast to byte, value : " + value);
	}

	/**
	 * Same shape as castToByte, using the shortValue overloads and Short.parseShort.
	 */
	public static Short castToShort(Object value, boolean check) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigDecimal) {
			return shortValue((BigDecimal) value, check);
		}

		if (value instanceof BigInteger) {
			return shortValue((BigInteger) value, check);
		}

		if (value instanceof Number) {
			return shortValue((Number) value, check);
		}

		if (value instanceof String) {
			String strVal = (String) value;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}
			return Short.parseShort(strVal);
		}

		throw new JsonParseException("can not cast to short, value : " + value);
	}

	/**
	 * An exact Integer returns at once, and the numeric branches follow the check rule of the
	 * intValue overloads. Booleans map to 1 and 0, which castToLong does not do.
	 */
	public static Integer castToInt(Object value, boolean check) {
		if (value == null) {
			return null;
		}

		Class<?> clazzValue = value.getClass();
		if (clazzValue == Integer.class) {
			return (Integer) value;
		}

		if (value instanceof BigDecimal) {
			return intValue((BigDecimal) value, check);
		}

		if (value instanceof BigInteger) {
			return intValue((BigInteger) value, check);
		}

		if (value instanceof Number) {
			return intValue((Number) value, check);
		}

		if (clazzValue == String.class) {
			String strVal = (String) value;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}
			// Commas are removed as grouping marks before parsing, so "1,234" becomes "1234" and
			// parses to 1234.
			if (strVal.indexOf(',') != 0) {
				strVal = strVal.replaceAll(",", "");
			}
			return Integer.parseInt(strVal);
		}

		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}

		throw new JsonParseException("can not cast to int, value : " + value);
	}

	public static Long castToLong(Object value, boolean check) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigDecimal) {
			return longValue((BigDecimal) value, check);
		}

		if (value instanceof BigInteger) {
			return longValue((BigInteger) value, check);
		}

		if (value instanceof Number) {
			return longValue((Number) value, check);
		}

		if (value instanceof String) {
			String strVal = (String) value;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}
			if (strVal.indexOf(',') != 0) {
				strVal = strVal.replaceAll(",", "");
			}
			// When Long.parseLong rejects the text, the NumberFormatException is swallowed here,
			// so the caller gets the JsonParseException below.
			try {
				return Long.parseLong(strVal);
			} catch (NumberFormatException ex) {
				;
			}
		}

		throw new JsonParseException("can not cast to long, value : " + value);
	}

	/**
	 * Null, empty or "null" text gives null; any other text goes to the BigInteger constructor,
	 * which throws NumberFormatException for text that is not an integer, such as "1.5".
	 */
	public static BigInteger castToBigInteger(String strVal) {
		if ((strVal == null) || (strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		} else {
			return new BigInteger(strVal);
		}
	}

	/**
	 * BigDecimal is truncated toward zero by toBigInteger, so 2.7 gives 2 and -2.7 gives -2. Other
	 * types go through their toString, so a Double 3.0 becomes "3.0", which the String overload
	 * rejects.
	 */
	public static BigInteger castToBigInteger(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigInteger) {
			return (BigInteger) value;
		}

		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toBigInteger();
		}
		return castToBigInteger(value.toString());
	}

	/**
	 * Null, empty or "null" text gives null; other text must be valid input for the BigDecimal
	 * constructor.
	 */
	public static BigDecimal castToBigDecimal(String strVal) {
		if ((strVal == null) || (strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		} else {
			return new BigDecimal(strVal);
		}
	}

	/**
	 * Other values are converted through their toString, so a Double 0.1 yields BigDecimal 0.1
	 * from its decimal text, not the longer exact binary value of the double.
	 */
	public static BigDecimal castToBigDecimal(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}

		if (value instanceof BigInteger) {
			return new BigDecimal((BigInteger) value);
		}

		return castToBigDecimal(value.toString());
	}

	/**
	 * Commas are removed as in castToInt, so "1,234.5" parses to 1234.5. The argument must not be
	 * null, because its length is read first.
	 */
	public static Float castToFloat(String strVal) {
		if ((strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		} else {
			if (strVal.indexOf(',') != 0) {
				strVal = strVal.replaceAll(",", "");
			}
			return Float.parseFloat(strVal);
		}
	}

	/**
	 * Any Number is narrowed by floatValue with no range check; strings go to the String overload.
	 */
	public static Float castToFloat(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (value instanceof String) {
			return castToFloat((String) value);
		}
		throw new JsonParseException("can not cast to float, value : " + value);
	}

	/**
	 * Works like the float version, using Double.parseDouble: "1,234.5" gives 1234.5, and null
	 * input is not allowed.
	 */
	public static Double castToDouble(String strVal) {
		if ((strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		} else {
			if (strVal.indexOf(',') != 0) {
				strVal = strVal.replaceAll(",", "");
			}
			return Double.parseDouble(strVal);
		}
	}

	public static Double castToDouble(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			return castToDouble(value.toString());
		}
		throw new JsonParseException("can not cast to double, value : " + value);
	}

	/**
	 * The "/Date(...)/" wrapper is removed first. Text of digits with an optional leading sign is
	 * then read as epoch milliseconds. Otherwise ISO8601Utils is tried, and on ParseException
	 * ConcurrentDateTimeFormat.parseDate; a ParseException thrown by that last parser reaches the
	 * caller.
	 */
	public static java.util.Date castToDate(String strVal) throws ParseException {

		if (strVal.startsWith("/Date(") && strVal.endsWith(")/")) {
			// 6 is the length of "/Date(" and 2 is the length of ")/", so "/Date(1500)/" becomes
			// "1500".
			strVal = strVal.substring(6, strVal.length() - 2);
		}

		// An empty string, including the empty wrapper "/Date()/", yields null.
		if (strVal.length() == 0) {
			return null;
		}

		Long millis = millisOf(strVal);
		if (millis != null) {
			return new java.util.Date(millis);
		}

		try {
			return ISO8601Utils.parse(strVal);
		} catch (ParseException e) {
			return ConcurrentDateTimeFormat.parseDate(strVal);
		}
	}

	/**
	 * Numbers are epoch milliseconds converted with check on, so a fractional value such as 1.5
	 * throws ArithmeticException. A string that no parser accepts ends in JsonParseException,
	 * because the ParseException is swallowed below.
	 */
	public static java.util.Date castToDate(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof java.util.Date) {
			return (java.util.Date) value;
		}

		if (value instanceof Calendar) {
			return ((Calendar) value).getTime();
		}

		if (value instanceof BigDecimal) {
			return new java.util.Date(longValue((BigDecimal) value, true));
		}

		if (value instanceof BigInteger) {
			return new java.util.Date(longValue((BigInteger) value, true));
		}

		if (value instanceof Number) {
			return new java.util.Date(longValue((Number) value, true));
		}

		if (value instanceof String) {
			try {
				return castToDate((String) value);
			} catch (ParseException ex) {
				;
			}
		}

		throw new JsonParseException("can not cast to Date, value : " + value);
	}

	/**
	 * Follows the order of castToDate(String) but has no "/Date(...)/" handling and also maps
	 * "null" to null; the last fallback is ConcurrentDateTimeFormat.parseSqlDate.
	 */
	public static java.sql.Date castToSqlDate(String strVal) throws ParseException {
		if ((strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		}

		if (isNumber(strVal)) {
			long longVal;
			try {
				longVal = Long.parseLong(strVal);
				return new java.sql.Date(longVal);
			} catch (NumberFormatException e1) {
				;
			}
		}

		try {
			return new java.sql.Date(ISO8601Utils.parse(strVal).getTime());
		} catch (ParseException e) {
			return ConcurrentDateTimeFormat.parseSqlDate(strVal);
		}
	}

	/**
	 * A java.sql.Date is returned as it is; other Date and Calendar values are copied through
	 * their millisecond time.
	 */
	public static java.sql.Date castToSqlDate(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof java.sql.Date) {
			return (java.sql.Date) value;
		}

		if (value instanceof java.util.Date) {
			return new java.sql.Date(((java.util.Date) value).getTime());
		}

		if (value instanceof Calendar) {
			return new java.sql.Date(((Calendar) value).getTimeInMillis());
		}

		// -1 means no number was found. Only millisecond values of zero or more are used, so a
		// negative number fails the test, is not a string, and reaches the exception at the end.
		long longValue = -1L;

		if (value instanceof BigDecimal) {
			longValue = longValue((BigDecimal) value, true);
		} else if (value instanceof BigInteger) {
			longValue = longValue((BigInteger) value, true);
		} else if (value instanceof Number) {
			longValue = longValue((Number) value, true);
		}

		if (longValue >= 0) {
			return new java.sql.Date(longValue);
		}

		if (value instanceof String) {
			try {
				return castToSqlDate((String) value);
			} catch (ParseException ex) {
				;
			}
		}

		throw new JsonParseException("can not cast to Date, value : " + value);
	}

	/**
	 * Unlike the date and timestamp versions, this tries ConcurrentDateTimeFormat.parseTime before
	 * ISO8601Utils, and a ParseException from ISO8601Utils then reaches the caller.
	 */
	public static java.sql.Time castToTime(String strVal) throws ParseException {
		if ((strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		}

		if (isNumber(strVal)) {
			long longVal;
			try {
				longVal = Long.parseLong(strVal);
				return new java.sql.Time(longVal);
			} catch (NumberFormatException e1) {
				;
			}
		}

		try {
			return ConcurrentDateTimeFormat.parseTime(strVal);
		} catch (ParseException e) {
			return new java.sql.Time(ISO8601Utils.parse(strVal).getTime());
		}
	}

	/**
	 * Uses the same branch order and the same -1 marker as castToSqlDate(Object), but builds
	 * java.sql.Time.
	 */
	public static java.sql.Time castToTime(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof java.sql.Time) {
			return (java.sql.Time) value;
		}

		if (value instanceof java.util.Date) {
			return new java.sql.Time(((java.util.Date) value).getTime());
		}

		if (value instanceof Calendar) {
			return new java.sql.Time(((Calendar) value).getTimeInMillis());
		}

		long longValue = -1L;

		if (value instanceof BigDecimal) {
			longValue = longValue((BigDecimal) value, true);
		} else if (value instanceof BigInteger) {
			longValue = longValue((BigInteger) value, true);
		} else if (value instanceof Number) {
			longValue = longValue((Number) value, true);
		}

		if (longValue >= 0) {
			return new java.sql.Time(longValue);
		}

		if (value instanceof String) {
			try {
				return castToTime((String) value);
			} catch (ParseException ex) {
				;
			}
		}

		throw new JsonParseException("can not cast to Date, value : " + value);
	}

	/** The text as epoch milliseconds, or null when it is no number that fits a long. */
	private static Long millisOf(String strVal) {
		// isNumber also accepts text such as "-" or "", so Long.parseLong can still fail; that
		// failure, and overflow such as a 20-digit string, gives null.
		if (isNumber(strVal)) {
			try {
				return Long.parseLong(strVal);
			} catch (NumberFormatException e1) {
				;
			}
		}
		return null;
	}

	/**
	 * Numeric text becomes epoch milliseconds through millisOf; other text goes to ISO8601Utils
	 * and then to ConcurrentDateTimeFormat.parseTimestamp.
	 */
	public static java.sql.Timestamp castToTimestamp(String strVal) throws ParseException {
		if ((strVal.length() == 0) || "null".equalsIgnoreCase(strVal)) {
			return null;
		}

		Long millis = millisOf(strVal);
		if (millis != null) {
			return new java.sql.Timestamp(millis);
		}

		try {
			return new java.sql.Timestamp(ISO8601Utils.parse(strVal).getTime());
		} catch (ParseException e) {
			return ConcurrentDateTimeFormat.parseTimestamp(strVal);
		}
	}

	/**
	 * The Timestamp check must come before the Date check: Timestamp extends java.util.Date and
	 * would otherwise be rebuilt as a new Timestamp from its millisecond time.
	 */
	public static java.sql.Timestamp castToTimestamp(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof java.util.Calendar) {
			return new java.sql.Timestamp(((java.util.Calendar) value).getTimeInMillis());
		}

		if (value instanceof java.sql.Timestamp) {
			return (java.sql.Timestamp) value;
		}

		if (value instanceof java.util.Date) {
			return new java.sql.Timestamp(((java.util.Date) value).getTime());
		}

		// Uses the same -1 marker as castToSqlDate(Object), so negative numbers are rejected.
		long longValue = -1L;

		if (value instanceof BigDecimal) {
			longValue = longValue((BigDecimal) value, true);
		} else if (value instanceof BigInteger) {
			longValue = longValue((BigInteger) value, true);
		} else if (value instanceof Number) {
			longValue = longValue((Number) value, true);
		}

		if (longValue >= 0) {
			return new java.sql.Timestamp(longValue);
		}

		if (value instanceof String) {
			try {
				return castToTimestamp((String) value);
			} catch (ParseException ex) {
				;
			}
		}

		throw new JsonParseException("can not cast to Timestamp, value : " + value);
	}

	/**
	 * Strings must match a constant name exactly through Enum.valueOf, and an empty string gives
	 * null. Numbers are read as ordinals: with three constants, 2 gives the third constant and 3
	 * throws. Errors raised inside, such as an unknown name or an overflowing number with check
	 * on, are wrapped in JsonParseException with the cause attached.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> T castToEnum(Object obj, Class<T> clazz, boolean check) {
		if (obj == null) {
			return null;
		}

		try {
			if (obj instanceof String) {
				String name = (String) obj;
				if (name.length() == 0) {
					return null;
				}
				return Enum.valueOf(clazz, name);
			}

			// Inputs that are neither strings nor numbers keep -1 and reach the exception after
			// the try block.
			int ordinal = -1;

			if (obj instanceof BigDecimal) {
				ordinal = intValue((BigDecimal) obj, check);
			} else if (obj instanceof BigInteger) {
				ordinal = intValue((BigInteger) obj, check);
			} else if (obj instanceof Number) {
				ordinal = intValue((Number) obj, check);
			}

			if (ordinal >= 0) {
				T[] values = clazz.getEnumConstants();
				if (ordinal < values.length) {
					return values[ordinal];
				}
			}

		} catch (Exception ex) {
			throw new JsonParseException(String.format("\"%s\" can not cast to : %s", String.valueOf(obj), clazz.getName()),
					ex);
		}

		throw new JsonParseException(String.format("\"%s\" can not cast to : %s", String.valueOf(obj), clazz.getName()));
	}

	/**
	 * A Locale is resolved through its country; any other value is read as a currency code through
	 * its toString, for example "EUR".
	 */
	public static Currency toCurrency(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Locale) {
			Locale locale = (Locale) obj;
			return Currency.getInstance(locale);
		}
		return Currency.getInstance(obj.toString());
	}

	/**
	 * The text is split on underscores into language, country and variant, so "en_US" gives
	 * language en and country US. Parts after the third are ignored, and an empty string gives a
	 * Locale with an empty language.
	 */
	public static Locale toLocale(Object obj) {
		if (obj == null) {
			return null;
		}

		String[] items = obj.toString().split("_");

		if (items.length == 1) {
			return new Locale(items[0]);
		}
		if (items.length == 2) {
			return new Locale(items[0], items[1]);
		}

		return new Locale(items[0], items[1], items[2]);
	}

	/**
	 * With check, byteValueExact throws ArithmeticException on a fraction or on overflow; without
	 * it, byteValue drops the fraction and keeps the low eight bits, so 300 gives 44 and 1.9 gives
	 * 1. Null gives 0.
	 */
	public static byte byteValue(BigDecimal decimal, boolean check) {
		if (decimal == null) {
			return 0;
		}

		return check ? decimal.byteValueExact() : decimal.byteValue();
	}

	/**
	 * Same rule as byteValue(BigDecimal) at 16 bits.
	 */
	public static short shortValue(BigDecimal decimal, boolean check) {
		if (decimal == null) {
			return 0;
		}

		return check ? decimal.shortValueExact() : decimal.shortValue();
	}

	/**
	 * Same rule as byteValue(BigDecimal) at 32 bits.
	 */
	public static int intValue(BigDecimal decimal, boolean check) {
		if (decimal == null) {
			return 0;
		}

		return check ? decimal.intValueExact() : decimal.intValue();
	}

	/**
	 * Same rule as byteValue(BigDecimal) at 64 bits.
	 */
	public static long longValue(BigDecimal decimal, boolean check) {
		if (decimal == null) {
			return 0;
		}

		return check ? decimal.longValueExact() : decimal.longValue();
	}

	/**
	 * A BigInteger has no fraction, so check only chooses between throwing on overflow and keeping
	 * the low bits.
	 */
	public static byte byteValue(BigInteger decimal, boolean check) {
		if (decimal == null) {
			return 0;
		}

		return check ? decimal.byteValueExact() : decimal.byteValue();
	}

	public static short shortValue(BigInteger bigint, boolean check) {
		if (bigint == null) {
			return 0;
		}

		return check ? bigint.shortValueExact() : bigint.shortValue();
	}

	public static int intValue(BigInteger bigint, boolean check) {
		if (bigint == null) {
			return 0;
		}

		return check ? bigint.intValueExact() : bigint.intValue();
	}

	public static long longValue(BigInteger bigint, boolean check) {
		if (bigint == null) {
			return 0;
		}

		return check ? bigint.longValueExact() : bigint.longValue();
	}

	/**
	 * With check, the value first goes through longValue(number, true), which rejects fractions,
	 * and must then lie in -128 to 127: Integer 300 throws, while Integer -5 gives -5.
	 */
	public static byte byteValue(Number number, boolean check) {

		if (number == null) {
			return 0;
		}

		if (check) {
			long num = longValue(number, true);
			if (num != (byte) num) {
				if (num < Byte.MIN_VALUE || num > Byte.MAX_VALUE) {
					throw new ArithmeticException("Overflow byte value : " + number);
				}
			}
			return (byte) num;
		}

		return number.byteValue();
	}

	/**
	 * The long form must survive a round trip through (short), so 40000 throws under check.
	 */
	public static short shortValue(Number number, boolean check) {

		if (number == null) {
			return 0;
		}

		if (check) {
			long num = longValue(number, true);
			if (num != (short) num) {
				throw new ArithmeticException("Overflow short value : " + number);
			}
			return (short) num;
		}

		return number.shortValue();
	}

	/**
	 * The long form must survive a round trip through (int), so 3000000000L throws under check.
	 */
	public static int intValue(Number number, boolean check) {

		if (number == null) {
			return 0;
		}

		if (check) {
			long num = longValue(number, true);
			if (num != (int) num) {
				throw new ArithmeticException("Overflow int value : " + number);
			}
			return (int) num;
		}

		return number.intValue();
	}

	/**
	 * Check mode rebuilds the number from its toString as a BigDecimal and requires an exact long:
	 * Double 3.0 gives 3, while Double 2.5 throws ArithmeticException. Text such as "NaN" makes
	 * the BigDecimal constructor throw NumberFormatException. Without check, Number.longValue
	 * narrows by the type's own rules.
	 */
	public static long longValue(Number number, boolean check) {

		if (number == null) {
			return 0;
		}

		if (check) {
			return new BigDecimal(number.toString()).longValueExact();
		}

		return number.longValue();
	}

	/**
	 * Accepts digits with an optional sign in the first position only, so "-42" and "+7" pass and
	 * "4-2" fails. A lone sign and the empty string also pass, which is why callers parse inside
	 * try blocks.
	 */
	public static boolean isNumber(String str) {
		for (int i = 0; i < str.length(); ++i) {
			char ch = str.charAt(i);
			if (ch == '+' || ch == '-') {
				if (i != 0) {
					return false;
				}
			} else if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Binding the function's result type to the class type keeps each entry's return type matched
	 * to its key at compile time.
	 */
	private static <T> void insertMap(Map<Class<?>, BiFunction<Object, Boolean, ?>> map, Class<T> clazz,
									  BiFunction<Object, Boolean, T> function) {
		map.put(clazz, function);
	}


	/**
	 * Filled in the static block below and read by cast, keyed by the exact target class.
	 */
	static final Map<Class<?>, BiFunction<Object, Boolean, ?>> map = new HashMap<>();

	static {
		// For null input, primitive targets get false, '\0' or a numeric zero, while their boxed
		// counterparts pass the value straight to the casters and so get null.
		insertMap(map, boolean.class, (obj, check) -> {
			if (obj == null) {
				return false;
			}
			return castToBoolean(obj).booleanValue();
		});
		insertMap(map, Boolean.class, (obj, check) -> castToBoolean(obj));
		insertMap(map, char.class, (obj, check) -> {
			if (obj == null) {
				return '\0';
			}
			return castToChar(obj).charValue();
		});
		insertMap(map, Character.class, (obj, check) -> castToChar(obj));

		insertMap(map, byte.class, (obj, check) -> {
			if (obj == null) {
				return (byte) 0;
			}
			return castToByte(obj, check).byteValue();
		});

		insertMap(map, Byte.class, (obj, check) -> castToByte(obj, check));

		insertMap(map, short.class, (obj, check) -> {
			if (obj == null) {
				return (short) 0;
			}
			return castToShort(obj, check).shortValue();
		});
		insertMap(map, Short.class, (obj, check) -> castToShort(obj, check));

		insertMap(map, int.class, (obj, check) -> {
			if (obj == null) {
				return 0;
			}
			return castToInt(obj, check).intValue();
		});

		insertMap(map, Integer.class, (obj, check) -> castToInt(obj, check));

		insertMap(map, long.class, (obj, check) -> {
			if (obj == null) {
				return 0L;
			}
			return castToLong(obj, check).longValue();
		});
		insertMap(map, Long.class, (obj, check) -> castToLong(obj, check));

		insertMap(map, float.class, (obj, check) -> {
			if (obj == null) {
				return 0F;
			}
			return castToFloat(obj).floatValue();
		});
		insertMap(map, Float.class, (obj, check) -> castToFloat(obj));

		insertMap(map, double.class, (obj, check) -> {
			if (obj == null) {
				return 0D;
			}
			return castToDouble(obj).doubleValue();
		});
		insertMap(map, Double.class, (obj, check) -> TypeUtils.castToDouble(obj));

		insertMap(map, BigInteger.class, (obj, check) -> TypeUtils.castToBigInteger(obj));
		insertMap(map, BigDecimal.class, (obj, check) -> TypeUtils.castToBigDecimal(obj));

		insertMap(map, byte[].class, (obj, check) -> castToBytes(obj));
		insertMap(map, String.class, (obj, check) -> castToString(obj));

		insertMap(map, java.sql.Date.class, (obj, check) -> TypeUtils.castToSqlDate(obj));
		insertMap(map, java.sql.Time.class, (obj, check) -> TypeUtils.castToTime(obj));
		insertMap(map, java.sql.Timestamp.class, (obj, check) -> TypeUtils.castToTimestamp(obj));
		insertMap(map, java.util.Date.class, (obj, check) -> TypeUtils.castToDate(obj));
		insertMap(map, Locale.class, (obj, check) -> TypeUtils.toLocale(obj));
		insertMap(map, Currency.class, (obj, check) -> TypeUtils.toCurrency(obj));
	}

	/**
	 * After the map lookup, a value that already has the target type is returned as it is, and
	 * blank or "null" strings give null. Collections fill arrays element by element, and enums and
	 * Calendar types have their own branches. The map entry comes next, then functionWill;
	 * failures inside functionWill are swallowed and end in JsonParseException.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T, K> T cast(Object obj, Class<T> clazz, boolean check, BiFunction<Object, Class<K>, K> functionWill) {
		// For a null obj the map gives primitive targets their zero value, boxed and other targets
		// null. Other conversions it holds, such as String to Integer, come before functionWill.
		BiFunction<Object, Boolean, T> function = clazz == null ? null : (BiFunction<Object, Boolean, T>) map.get(clazz);

		if (obj == null) {
			return function != null ? function.apply(null, check) : null;
		}

		if (clazz == null) {
			throw new IllegalArgumentException("clazz is null");
		}

		Class<?> clazzObj = obj.getClass();

		// Primitive targets never match here, since int.class is not assignable from Integer, so
		// boxed values for primitive targets go on to the map.
		if (clazz.isAssignableFrom(clazzObj)) {
			return clazz.cast(obj);
		}

		// This returns null before the map is reached, so it holds for primitive targets as well.
		if (clazzObj == String.class) {
			String strVal = (String) obj;
			if (strVal.length() == 0 || "null".equalsIgnoreCase(strVal)) {
				return null;
			}
		}

		// Each element is cast recursively to the component type and stored with Array.set, which
		// unboxes for primitive arrays: a List of "1" and "2" cast to int[] gives {1, 2}.
		if (clazz.isArray() && obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			int index = 0;
			Object array = Array.newInstance(clazz.getComponentType(), collection.size());
			for (Object item : collection) {
				Object value = cast(item, clazz.getComponentType(), check, functionWill);
				Array.set(array, index, value);
				++index;
			}
			return clazz.cast(array);
		}

		if (clazz.isEnum()) {
			return (T) castToEnum(obj, (Class) clazz, check);
		}

		// The date comes from castToDate, so this accepts the same inputs. Calendar itself uses
		// the default instance, while a subclass needs a no-arg constructor that newInstance can
		// call.
		if (Calendar.class.isAssignableFrom(clazz)) {
			java.util.Date date = castToDate(obj);
			Calendar calendar;
			if (clazz == Calendar.class) {
				calendar = Calendar.getInstance();
			} else {
				try {
					calendar = (Calendar) clazz.newInstance();
				} catch (Exception e) {
					throw new JsonParseException("can not cast to : " + clazz.getName(), e);
				}
			}
			calendar.setTime(date);
			return (T) calendar;
		}

		if (function != null) {
			return function.apply(obj, check);
		}

		if (functionWill != null) {
			try {
				return (T) functionWill.apply(obj, (Class<K>) clazz);
			} catch (Exception e) {
				;
			}
		}

		throw new JsonParseException("can not cast to : " + clazz.getName());
	}



	/**
	 * Every other Number type, including BigDecimal, Float and Double, counts as non-integral.
	 */
	public static boolean isIntegral(Number number) {
		return (number instanceof BigInteger || number instanceof Long || number instanceof Integer
				|| number instanceof Short || number instanceof Byte);
	}

	public static boolean isIntegral(Object value) {
		return isNumber(value) && isIntegral((Number) value);
	}

	public static boolean isNumber(Object value) {
		return value instanceof Number;
	}


	/**
	 * Reads the type arguments a class passes to its generic superclass: for class A extends
	 * B<String, Integer> it returns String and Integer. A superclass with no type arguments raises
	 * RuntimeException.
	 */
	public static Type[] getSuperclassTypeParameters(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		if (superclass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		return parameterized.getActualTypeArguments();
	}

	/**
	 * Replaces each argument in the returned array with Gson's canonical form of that type.
	 */
	public static Type[] getSuperCanonicalizeTypes(Class<?> subclass) {
		Type[] types = getSuperclassTypeParameters(subclass);
		for (int i = 0; i < types.length; ++i) {
			types[i] = $Gson$Types.canonicalize(types[i]);
		}
		return types;
	}

	/**
	 * Only the first type argument is used; a superclass with no type arguments throws, as in
	 * getSuperclassTypeParameters.
	 */
	public static Type getSingleSuperclassType(Class<?> subclass) {
		return $Gson$Types.canonicalize(getSuperclassTypeParameters(subclass)[0]);
	}


	/**
	 * Only the eight primitive value classes are mapped; any other class, including void.class, is
	 * returned unchanged.
	 */
	public static Class<?> box(Class<?> clazz) {
		if (clazz == boolean.class) {
			return Boolean.class;
		}

		if (clazz == char.class) {
			return Character.class;
		}

		if (clazz == byte.class) {
			return Byte.class;
		}

		if (clazz == short.class) {
			return Short.class;
		}

		if (clazz == int.class) {
			return Integer.class;
		}

		if (clazz == long.class) {
			return Long.class;
		}

		if (clazz == float.class) {
			return Float.class;
		}

		if (clazz == double.class) {
			return Double.class;
		}

		return clazz;
	}

	/**
	 * The inverse of box; classes other than the eight wrappers are returned unchanged.
	 */
	public static Class<?> unbox(Class<?> clazz) {
		if (clazz == Boolean.class) {
			return boolean.class;
		}

		if (clazz == Character.class) {
			return char.class;
		}

		if (clazz == Byte.class) {
			return byte.class;
		}

		if (clazz == Short.class) {
			return short.class;
		}

		if (clazz == Integer.class) {
			return int.class;
		}

		if (clazz == Long.class) {
			return long.class;
		}

		if (clazz == Float.class) {
			return float.class;
		}

		if (clazz == Double.class) {
			return double.class;
		}

		return clazz;
	}


	/**
	 * Adds one array level per step by creating an empty array, so (int.class, 2) gives int[][]; a
	 * dim of zero or less returns the class itself.
	 */
	public static Class<?> getArrayType(Class<?> clazz, int dim) {
		Objects.requireNonNull(clazz);

		for (int i = 0; i < dim; ++i) {
			clazz = Array.newInstance(clazz, 0).getClass();
		}

		return clazz;
	}

	public static Class<?> getArrayBaseComponetType(Class<?> clazz) {
		return getArrayDim(clazz).getKey();
	}

	/**
	 * Removes array levels and counts them: int[][] gives int and 2, and a class that is not an
	 * array gives itself and 0.
	 */
	public static Pair<Class<?>, Integer> getArrayDim(Class<?> clazz) {
		Objects.requireNonNull(clazz);

		int dim = 0;

		while (clazz.isArray()) {
			clazz = clazz.getComponentType();
			++dim;
		}

		return Pair.of(clazz, dim);
	}


	/**
	 * Returns the class only if it is String or lists Comparable of itself among its own generic
	 * interfaces. Integer qualifies; a class that inherits Comparable from a superclass, or
	 * implements raw Comparable, gives null.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <E> Class<?> comparableClassFor(Class<E> cls) {
		if (Comparable.class.isAssignableFrom(cls)) {
			Class<?> c;
			if ((c = cls) == String.class) {
				return c;
			}
			Type[] ts, as;
			Type t;
			ParameterizedType p;
			if ((ts = c.getGenericInterfaces()) != null) {
				for (int i = 0; i < ts.length; ++i) {
					if (((t = ts[i]) instanceof ParameterizedType) && ((p = (ParameterizedType) t).getRawType() == Comparable.class) && (as = p.getActualTypeArguments()) != null && as.length == 1 && as[0] == c) {
						return c;
					}
				}
			}
		}
		return null;
	}


	/**
	 * Primitive classes are boxed first, so int.class is treated as Integer. A qualifying class
	 * uses natural ordering; otherwise elements are ordered by hash code, null counts as 0, and
	 * distinct objects with equal hash codes compare as 0.
	 */
	public static <E> Comparator<E> getComparatorFor(Class<?> cls) {
		cls = box(cls);
		final Class<?> kc = comparableClassFor(cls);
		return new Comparator<E>() {
			@SuppressWarnings({"rawtypes", "unchecked"})
			@Override
			public int compare(E k, E x) {
				if (kc != null) {
					return ((Comparable) k).compareTo(x);
				}
				return Integer.compare(Objects.hashCode(k), Objects.hashCode(x));
			}
		};
	}

	public static Class<?> getClassForName(String className) throws ClassNotFoundException {
		return getClassForName(className, null);
	}

	/**
	 * Class.forName runs with initialize set to false, so the lookup does not run static
	 * initializers; a null loader is replaced by the current thread's context class loader.
	 */
	public static Class<?> getClassForName(String className, ClassLoader loader) throws ClassNotFoundException {
		if (loader == null) {
			loader = Thread.currentThread().getContextClassLoader();
		}
		return Class.forName(className, false, loader);
	}

}
