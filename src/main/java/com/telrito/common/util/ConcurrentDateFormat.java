/*
 * Hands out thread-confined date formats and parses strings into java.util and java.sql date
 * types. Each LocalDateFormat is a ThreadLocal, so a thread builds its own DateFormat on its first
 * get(); this matters because SimpleDateFormat is not thread-safe. Pattern-based instances are
 * shared through the static cache keyed by pattern and locale, which the static block seeds with
 * ISO8601DateFormat.FormatType patterns in the default locale. The static helpers go through a
 * cached pattern, through a FormatType, or straight to ISO8601Utils.
 */
package com.telrito.common.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.telrito.common.util.ISO8601DateFormat.FormatType;

public final class ConcurrentDateFormat {
	/**
	 * Captured once at class load, so later changes to the default locale do not affect cached
	 * formats or ofPattern(String).
	 */
	private static final Locale defaultLocale = Locale.getDefault(Locale.Category.FORMAT);

	public static boolean isDefaultLocale(Locale local) {
		// Compares with the captured default; a null argument gives false.
		return defaultLocale.equals(local);
	}

	private ConcurrentDateFormat() {
	}

	/**
	 * Built from a pattern and locale, from an ISO8601DateFormat that also records its pattern, or
	 * from a factory function; initialValue checks the function first, then the dataformat, then
	 * the pattern.
	 */
	public static final class LocalDateFormat extends ThreadLocal<DateFormat> {
		final Pair<String, Locale> patternPair;
		final Function<LocalDateFormat, DateFormat> function;
		final ISO8601DateFormat dataformat;

		private LocalDateFormat(String pattern) {
			this(pattern, defaultLocale);
		}

		private LocalDateFormat(String pattern, Locale locale) {
			super();
			this.patternPair = new Pair<>(Objects.requireNonNull(pattern), Objects.requireNonNull(locale));
			this.function = null;
			this.dataformat = null;
		}

		private LocalDateFormat(ISO8601DateFormat dataformat, Locale locale) {
			super();
			this.patternPair = new Pair<>(dataformat.toPattern(), Objects.requireNonNull(locale));
			this.function = null;
			this.dataformat = dataformat;
		}

		/**
		 * Function-built instances have no pattern or locale, so toPattern, getLocale and toPair
		 * return null, and none of them enters the cache.
		 */
		private LocalDateFormat(Function<LocalDateFormat, DateFormat> function) {
			super();
			this.patternPair = null;
			this.function = Objects.requireNonNull(function);
			this.dataformat = null;
		}

		@Override
		protected DateFormat initialValue() {
			// Runs once per thread on its first get(). A pattern yields a new SimpleDateFormat for
			// each thread, while a given ISO8601DateFormat is returned as the same object to every
			// thread.
			if (function == null) {
				if (dataformat != null) {
					assert dataformat != null;
					return dataformat;
				} else
					return new SimpleDateFormat(patternPair.getKey(), patternPair.getValue());
			}
			return function.apply(this);
		}

		public String toPattern() {
			return patternPair != null ? patternPair.getKey() : null;
		}

		public Locale getLocale() {
			return patternPair != null ? patternPair.getValue() : null;
		}

		public final Date parse(String source) throws ParseException {
			// A null source returns null rather than throwing; format, by contrast, rejects null.
			return source == null ? null : get().parse(Objects.requireNonNull(source));
		}

		public final String format(Date source) {
			return get().format(Objects.requireNonNull(source));
		}

		public java.sql.Date parseSqlDate(String source) throws ParseException {
			// Null in gives null out; otherwise the parsed Date's epoch milliseconds are wrapped
			// in the SQL type.
			return source == null ? null : new java.sql.Date(parse(source).getTime());
		}

		public Time parseTime(String source) throws ParseException {
			return source == null ? null : new Time(parse(source).getTime());
		}

		public Timestamp parseTimestamp(String source) throws ParseException {
			return source == null ? null : new Timestamp(parse(source).getTime());
		}

		public final Pair<String, Locale> toPair() {
			return patternPair;
		}

		@Override
		public String toString() {
			// For function-built instances this calls get(), which creates the calling thread's
			// format if it does not exist yet.
			return patternPair == null ? get().toString() : toPattern();
		}
	}

	/**
	 * Keyed by Pair(pattern, locale); filled by the static block and by ofPattern.
	 */
	static final ConcurrentHashMap<Pair<String, Locale>, LocalDateFormat> cache = new ConcurrentHashMap<>();

	static {
		// Seeds toPattern(true) of each FormatType, plus toPattern(false) for types whose withTZ()
		// is true, all under the default locale.
		for (ISO8601DateFormat.FormatType f : ISO8601DateFormat.FormatType.values()) {
			LocalDateFormat fateFormat = new LocalDateFormat(f.toPattern(true));
			cache.put(fateFormat.toPair(), fateFormat);
			if (f.withTZ()) {
				fateFormat = new LocalDateFormat(f.toPattern(false));
				cache.put(fateFormat.toPair(), fateFormat);
			}
		}
	}

	public static LocalDateFormat ofPattern(String pattern) {
		return ofPattern(pattern, defaultLocale);
	}

	public static LocalDateFormat ofFunction(Function<LocalDateFormat, DateFormat> function) {
		return new LocalDateFormat(function);
	}

	public static LocalDateFormat ofPattern(String pattern, Locale locale) {
		Objects.requireNonNull(pattern);
		// computeIfAbsent creates a LocalDateFormat only when the key is absent and otherwise
		// returns the stored one; a null locale then fails in the constructor.
		return cache.computeIfAbsent(Pair.of(pattern, locale),
				name -> new LocalDateFormat(name.getKey(), name.getValue()));
	}

	public static LocalDateFormat ofFormat(FormatType format, boolean withTZ) {
		// The temporary LocalDateFormat only builds the default-locale key. Null is returned when
		// that pattern was never stored, for example toPattern(false) of a type whose withTZ() is
		// false, unless it equals a stored pattern.
		return cache.get(new LocalDateFormat(format.toPattern(withTZ)).toPair());
	}

	public static Date parseDate(String pattern, String source) throws ParseException {
		return ofPattern(pattern).parse(source);
	}

	public static java.sql.Date parseSqlDate(String pattern, String source) throws ParseException {
		return ofPattern(pattern).parseSqlDate(source);
	}

	public static Time parseTime(String pattern, String source) throws ParseException {
		return ofPattern(pattern).parseTime(source);
	}

	public static Timestamp parseSqlTimestamp(String pattern, String source) throws ParseException {
		return ofPattern(pattern).parseTimestamp(source);
	}

	public static Date parseDate(FormatType format, String source) throws ParseException {
		// A null format throws NullPointerException; parsing is left to the FormatType.
		return Objects.requireNonNull(format).parse(source);
	}

	public static java.sql.Date parseSqlDate(FormatType format, String source) throws ParseException {
		// Parses first, then ISO8601Utils converts the result into the SQL type.
		return ISO8601Utils.convertToSqlDate(parseDate(format, source));
	}

	public static Time parseTime(FormatType format, String source) throws ParseException {
		return ISO8601Utils.convertToTime(parseDate(format, source));
	}

	public static Timestamp parseTimestamp(FormatType format, String source) throws ParseException {
		return ISO8601Utils.convertToTimestamp(parseDate(format, source));
	}

	public static Locale getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * These pattern-free overloads pass the text straight to ISO8601Utils.
	 */
	public static Date parseDate(String source) throws ParseException {
		return ISO8601Utils.parse(source, false);
	}

	public static Time parseTime(String source) throws ParseException {
		return ISO8601Utils.parseTime(source);
	}

	public static java.sql.Date parseSqlDate(String source) throws ParseException {
		return ISO8601Utils.parseSqlDate(source);
	}

	public static Timestamp parseTimestamp(String source) throws ParseException {
		return ISO8601Utils.parseTimestamp(source);
	}

	/**
	 * Demo that prints two sample parses.
	 */
	public static void main(String[] args) throws ParseException {
		System.out.println(parseSqlDate("2001-02-03 12:22:23"));
		System.out.println(parseTimestamp("2001-02-03 12:22:23.233"));
	}

}
