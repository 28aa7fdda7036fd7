/*
 * Reads ISO 8601 text by matching one of two regular expressions and filling a non-lenient
 * GregorianCalendar, and writes a Date through a SimpleDateFormat whose pattern the format type
 * supplies. parse tries the expected form first and then the other, so a date-time still parses
 * when isTime is set, and a bare time still parses when it is not. The java.sql helpers wrap the
 * same millisecond value.
 */
package com.telrito.common.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telrito.common.util.ISO8601DateFormat.FormatType;

/**
 * Parses and formats ISO 8601 dates and times, in the extended (2001-02-03T04:05:06.789+08:00)
 * and the compact (20010203040506789Z) forms, with 'T' or a blank between date and time.
 */
public final class ISO8601Utils {
	public static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

	private static final String TIME = "(\\d{2}):?(\\d{2}):?(\\d{2})(?:[.,]?(\\d{1,9}))?";
	private static final String ZONE = "(Z|[+-]\\d{2}(?::?\\d{2})?)?";
	/**
	 * Date groups are 1 to 3, time groups 4 to 7 and the zone group 8; in TIME_ONLY the time is
	 * groups 1 to 4 and the zone group 5, hence the base g in parse.
	 */
	private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})-?(\\d{2})-?(\\d{2})(?:[T ]?" + TIME + ")?\\s*" + ZONE);
	private static final Pattern TIME_ONLY = Pattern.compile("T?" + TIME + "\\s*" + ZONE);

	private ISO8601Utils() {
	}

	public static Date parse(String text) throws ParseException {
		return parse(text, false);
	}

	/** isTime reads a time of day (on 1970-01-01) first; text without a zone is local time. */
	public static Date parse(String text, boolean isTime) throws ParseException {
		return parse(text, isTime, TimeZone.getDefault());
	}

	static Date parse(String text, boolean isTime, TimeZone dftZone) throws ParseException {
		if (text == null) {
			throw new ParseException("null date text", 0);
		}
		String s = text.trim();
		Matcher m = (isTime ? TIME_ONLY : DATE_TIME).matcher(s);
		boolean timeOnly = isTime;
		// For example, "04:05:06" with isTime false fails DATE_TIME and is read here as a time.
		if (!m.matches()) {
			m = (isTime ? DATE_TIME : TIME_ONLY).matcher(s);
			timeOnly = !isTime;
			if (!m.matches()) {
				throw new ParseException("Not an ISO 8601 date: \"" + text + "\"", 0);
			}
		}
		int g = timeOnly ? 1 : 4;
		String zone = m.group(g + 4);
		Calendar cal = new GregorianCalendar(zone == null ? dftZone : toZone(zone));
		cal.setLenient(false);
		// clear() sets every unset field to the epoch, so a time-only text lands on 1970-01-01.
		// Non-lenient fields such as month 13 then fail in getTime, which is caught below.
		cal.clear();
		if (!timeOnly) {
			cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		}
		if (m.group(g) != null) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(g)));
			cal.set(Calendar.MINUTE, Integer.parseInt(m.group(g + 1)));
			cal.set(Calendar.SECOND, Integer.parseInt(m.group(g + 2)));
			String frac = m.group(g + 3);
			if (frac != null) {
				// Padded, then cut to three digits: "7" gives 700 ms and "789123" gives 789 ms,
				// with no rounding.
				cal.set(Calendar.MILLISECOND, Integer.parseInt((frac + "00").substring(0, 3)));
			}
		}
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Invalid date \"" + text + "\": " + e.getMessage(), 0);
		}
	}

	private static TimeZone toZone(String zone) {
		if ("Z".equals(zone)) {
			return TIMEZONE_UTC;
		}
		String z = zone.replace(":", "");
		// After any colon is removed, "+08" becomes "+0800", so +08, +0800 and +08:00 all give
		// GMT+08:00.
		if (z.length() == 3) {
			z += "00";
		}
		return TimeZone.getTimeZone("GMT" + z.substring(0, 3) + ":" + z.substring(3));
	}

	/** Formats with the type's 'Z' pattern in UTC, else with its offset pattern in tz. */
	public static String format(Date date, TimeZone tz, FormatType type) {
		TimeZone zone = tz == null ? TIMEZONE_UTC : tz;
		// Only a zone with zero raw offset and no daylight time uses the 'Z' pattern.
		boolean utc = zone.getRawOffset() == 0 && !zone.useDaylightTime();
		SimpleDateFormat fmt = new SimpleDateFormat(type.toPattern(utc));
		fmt.setTimeZone(zone);
		return fmt.format(date);
	}

	public static Time parseTime(String text) throws ParseException {
		return convertToTime(parse(text, true));
	}

	public static java.sql.Date parseSqlDate(String text) throws ParseException {
		return convertToSqlDate(parse(text, false));
	}

	public static Timestamp parseTimestamp(String text) throws ParseException {
		return convertToTimestamp(parse(text, false));
	}

	public static java.sql.Date convertToSqlDate(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static Time convertToTime(Date date) {
		return date == null ? null : new Time(date.getTime());
	}

	public static Timestamp convertToTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}
}
