package com.telrito.common.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 支持JDK8的 {@link java.time java.time} api，同时也考虑到了与 {@link java.util.Date Date}与 {@link java.sql java.sql}的兼容，所以中心主要在自由转换。
 * 支持通过 {@link DateTimeFormatter DateTimeFormatter}或pattern获得{@link LocalDateFormat LocalDateFormat}。此类有缓存，速度较快。
 * 静态中的高速转换，直接将解析后包装为Java的{@link Date Date}，{@link java.sql.Date java.sql.Date}，{@link java.sql.Time Time}，{@link java.sql.Timestamp Timestamp}。
 */
public final class ConcurrentDateTimeFormat {
	/**
	 * Disabled constructor.
	 */
	private ConcurrentDateTimeFormat() {}

	/**
	 * Parsing to Date and formatting a Date without a zone both use UTC, not the JVM default zone.
	 * A text of 12:00 therefore parses to 12:00Z, and formatting that in a +08:00 zone gives
	 * 20:00.
	 */
	private static final String UTC_ID = "UTC";

	/** 默认时区。 */
	private static final ZoneId ZONEID_UTC = ZoneId.of(UTC_ID);

	/** 默认地区。 */
	public static final Locale defaultLocale = ConcurrentDateFormat.getDefaultLocale();

	/**
	 * The type Local date format.
	 */
	public static final class LocalDateFormat {
		/** The Pattern pair. */
		final Pair<String, Locale> patternPair;

		/** The Format. */
		final DateTimeFormatter format;

		/** The Function. */
		final Function<LocalDateFormat, DateTimeFormatter> function;

		/**
		 * 初始化规定时间格式，默认地区。
		 */
		private LocalDateFormat(String pattern) {
			// Presets built here use defaultLocale, while ofPattern(String) uses
			// Locale.getDefault(). The cache returns the preset instance for a pattern only when
			// those two locales are equal. The locale is read from ConcurrentDateFormat, so that
			// building the Format presets does not start this class's own initialization.
			this(pattern, ConcurrentDateFormat.getDefaultLocale());
		}

		/**
		 * 初始化规定时间格式与地区。
		 */
		private LocalDateFormat(String pattern, Locale local) {
			// Pattern and locale must be non-null. The pair is also this instance's cache key.
			this.patternPair = new Pair<>(Objects.requireNonNull(pattern), Objects.requireNonNull(local));
			this.format = DateTimeFormatter.ofPattern(pattern, local);
			this.function = null;
		}

		/**
		 * 函数化的{@link DateTimeFormatter DateTimeFormatter}。
		 *
		 * @param function the function
		 */
		private LocalDateFormat(Function<LocalDateFormat, DateTimeFormatter> function) {
			// Function-built instances have no pattern pair. For them toPattern() and getLocale()
			// throw NullPointerException, toPair() returns null, and they are never put in the
			// cache.
			this.patternPair = null;
			this.function = Objects.requireNonNull(function);
			// The function runs during construction and receives this instance while format is
			// still null, so it must not read the formatter from its argument. A null result is
			// rejected.
			this.format = Objects.requireNonNull(function.apply(this));
		}

		/**
		 * 获得格式化的描述字符串。
		 *
		 * @return the string
		 */
		public String toPattern() {
			return patternPair.getKey();
		}

		/**
		 * Gets locale.
		 *
		 * @return the locale
		 */
		public Locale getLocale() {
			return patternPair.getValue();
		}

		/**
		 * Gets date time formatter.
		 *
		 * @return the date time formatter
		 */
		public DateTimeFormatter getDateTimeFormatter() {
			return format;
		}

		/**
		 * 解析{@link Date Date}字符串。
		 *
		 * @param source the source
		 * @return 日期对象 date
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Date parse(String source) throws DateTimeParseException {
			// LocalDateTime.parse needs both date and time fields, so a date-only pattern such as
			// DATE fails here with DateTimeParseException. The wall-clock value is taken as UTC.
			LocalDateTime d = LocalDateTime.parse(Objects.requireNonNull(source), format);
			return Date.from(d.atZone(ZONEID_UTC).toInstant());
		}

		/**
		 * 解析{@link java.sql.Date java.sql.Date}字符串。
		 *
		 * @param source the source
		 * @return sql date
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public java.sql.Date parseSqlDate(String source) throws DateTimeParseException {
			// java.sql.Date.valueOf(LocalDate) places the date at midnight in the JVM default
			// zone, not UTC. The same text can therefore map to a different instant than parse()
			// gives.
			return java.sql.Date.valueOf(LocalDate.parse(Objects.requireNonNull(source), format));
		}

		/**
		 * 解析{@link java.sql.Time java.sql.Time}字符串。
		 *
		 * @param source the source
		 * @return sql time
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Time parseSqlTime(String source) throws DateTimeParseException {
			// Time.valueOf(LocalTime) uses the JVM default zone and drops the fractional seconds.
			// A TIME_SS text keeps only whole seconds.
			return Time.valueOf(LocalTime.parse(Objects.requireNonNull(source), format));
		}

		/**
		 * 解析{@link java.sql.Timestamp java.sql.Timestamp}字符串。
		 *
		 * @param source the source
		 * @return sql timestamp
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Timestamp parseSqlTimestamp(String source) throws DateTimeParseException {
			// Timestamp.valueOf keeps nanoseconds but reads the wall clock in the JVM default
			// zone, unlike parse(), which uses UTC.
			return Timestamp.valueOf(LocalDateTime.parse(Objects.requireNonNull(source), format));
		}

		/**
		 * 格式化。
		 *
		 * @param temporal 时间类
		 * @return string
		 */
		public final String format(Temporal temporal) {
			// The temporal must carry every field the pattern prints. For example, a LocalDate
			// with an HH pattern throws.
			return format
					.format(temporal);
		}

		/**
		 * 按指定时区格式化为字符串。
		 *
		 * @param data the data
		 * @param zoneID 时区 zoneOffset
		 * @return string
		 */
		public final String format(Date data, ZoneId zoneID) {
			return format
					.format(data.toInstant().atZone(zoneID));
		}

		/**
		 * 格式化为时间字符串。
		 *
		 * @param data      {@link Date Date}
		 * @return string
		 */
		public final String format(Date data) {
			return format(data, ZONEID_UTC);
		}

		/**
		 * 获得格式化pair
		 * @return pair
		 */
		public final Pair<String, Locale> toPair() {
			return patternPair;
		}

		/**
		 * To string.
		 *
		 * @return the string
		 */
		@Override
		public String toString() {
			// Function-built formats have no pattern, so the formatter's own description is used
			// instead.
			return patternPair == null ? format.toString() : toPattern();
		}
	}

	/**
	 * 预设的{@link java.time.format.DateTimeFormatter}。
	 */
	public enum Format {
		/**
		 * 预设yyyy-MM-dd
		 */
		DATE("yyyy-MM-dd")
		/**
		 * 预设yyyy-MM-dd'T'
		 */
		, DATE_T("yyyy-MM-dd'T'")
		/**
		 * 预设yyyyMMdd
		 */
		, DATE_LONG("yyyyMMdd")
		/**
		 * 预设HH:mm:ss
		 */
		, TIME("HH:mm:ss")
		/**
		 * 预设HH:mm:ss'Z'
		 */
		, TIME_Z("HH:mm:ss'Z'")
		/**
		 * 预设HHmmss
		 */
		, TIME_LONG("HHmmss")
		/**
		 * 预设HHmmssSSS
		 */
		, TIME_SS_LONG("HHmmssSSS")
		/**
		 * 预设HH:mm:ss.SSS
		 */
		, TIME_SS("HH:mm:ss.SSS")
		/**
		 * 预设HH:mm:ss.SSS'Z'
		 */
		, TIME_SS_Z("HH:mm:ss.SSS'Z'")
		/**
		 * 预设yyyy-MM-dd HH:mm:ss
		 */
		, DATETIME("yyyy-MM-dd HH:mm:ss")
		/**
		 * 预设yyyy-MM-dd'T'HH:mm:ss'Z'
		 */
		, DATETIME_TZ("yyyy-MM-dd'T'HH:mm:ss'Z'")
		/**
		 * 预设yyyyMMddHHmmss
		 */
		, DATETIME_LONG("yyyyMMddHHmmss")
		/**
		 * 预设yyyy-MM-dd HH:mm:ss.SSS
		 */
		, TIMESTMAP("yyyy-MM-dd HH:mm:ss.SSS")
		/**
		 * 预设yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
		 */
		, TIMESTMAP_TZ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
		/**
		 * 预设yyyyMMddHHmmssSSS
		 */
		, TIMESTMAP_LONG("yyyyMMddHHmmssSSS")
		;

		/** The Format. */
		private final LocalDateFormat format;

		/**
		 * Instantiates a new Format.
		 *
		 * @param pattern the pattern
		 */
		Format(String pattern){
			// Presets use defaultLocale. The static initializer later registers each one in the
			// cache under its pattern and locale.
			format =new LocalDateFormat(pattern);
		}

		/**
		 * Gets date format.
		 *
		 * @return the date format
		 */
		public final LocalDateFormat getDateFormat() {
			return format;
		}

		/**
		 * Gets date time formatter.
		 *
		 * @return the date time formatter
		 */
		public DateTimeFormatter getDateTimeFormatter() {
			return format.getDateTimeFormatter();
		}

		/**
		 * 获得格式化的描述字符串。
		 *
		 * @return pattern string
		 */
		public final String toPattern() {
			return format.toPattern();
		}

		/**
		 * Pattern length int.
		 *
		 * @return int
		 */
		public final int patternLength() {
			// The length counts pattern characters, quote marks included. TIME_Z is 11 long, while
			// the text it matches is 9 long. The String-only parsers below select a preset by
			// comparing the input length with the pattern length less its quote marks.
			return toPattern().length();
		}

		/**
		 * 解析{@link Date Date}字符串。
		 *
		 * @param source the source
		 * @return 日期对象 date
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Date parse(String source) throws DateTimeParseException {
			return format.parse(source);
		}
		/**
		 * 解析{@link java.sql.Date java.sql.Date}字符串。
		 *
		 * @param source the source
		 * @return sql date
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public java.sql.Date parseSqlDate(String source) throws DateTimeParseException {
			return  format.parseSqlDate(source);
		}

		/**
		 * 解析{@link java.sql.Time java.sql.Time}字符串。
		 *
		 * @param source the source
		 * @return sql time
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Time parseSqlTime(String source) throws DateTimeParseException {
			return  format.parseSqlTime(source);
		}

		/**
		 * 解析{@link java.sql.Timestamp java.sql.Timestamp}字符串。
		 *
		 * @param source the source
		 * @return sql timestamp
		 * @throws DateTimeParseException 非法的解析公式
		 */
		public Timestamp parseSqlTimestamp(String source) throws DateTimeParseException {
			return  format.parseSqlTimestamp(source);
		}
		/**
		 * 按指定时区格式化为字符串。
		 *
		 * @param data the data
		 * @param zoneID 时区 zoneOffset
		 * @return string
		 */
		public final String format(Date data, ZoneId zoneID) {
			return  format
					.format(data.toInstant().atZone(zoneID));
		}

		/**
		 * 格式化为时间字符串。
		 *
		 * @param data      {@link Date Date}
		 * @return string
		 */
		public final String format(Date data) {
			return format.format(data);
		}
	}


	/** The constant dateFormat. */
	final static Format[] dateFormat = {Format.DATE,Format.DATE_T,Format.DATE_LONG};

	/** The constant timeFormat. */
	final static Format[] timeFormat = {Format.TIME,Format.TIME_LONG,Format.TIME_SS_LONG,Format.TIME_SS,Format.TIME_SS_Z,Format.TIME_Z};

	/** The constant dateTimeFormat. */
	final static Format[] dateTimeFormat = {Format.DATETIME,Format.DATETIME_TZ,Format.DATETIME_LONG,Format.TIMESTMAP,Format.TIMESTMAP_TZ,Format.TIMESTMAP_LONG};

	/** The Cache. */
	final static ConcurrentHashMap<Pair<String, Locale>, LocalDateFormat> cache = new ConcurrentHashMap<>();
	static {
		// Seeding the cache makes ofPattern return the preset instance for an equal pattern and
		// locale pair.
		for(Format f:Format.values()){
			LocalDateFormat dateFormat = f.getDateFormat();
			cache.put(dateFormat.toPair(),dateFormat);
		}
	}

	/**
	 * The constant {@link LocalDateFormat LocalDateFormat} from a pattern and locale.
	 *
	 * @param pattern the pattern
	 * @param locale  the locale
	 * @return the local date format
	 */
	public static LocalDateFormat ofPattern(String pattern, Locale locale) {
		Objects.requireNonNull(pattern);
		// Entries are never evicted, so each distinct pattern and locale pair stays for the life
		// of the class. A null locale fails when the entry is built and leaves no entry.
		return cache.computeIfAbsent(Pair.of(pattern, locale), name -> new LocalDateFormat(name.getKey(), name.getValue()));
	}
	/**
	 * The constant {@link LocalDateFormat LocalDateFormat} from a function.
	 *
	 * @param function the function
	 * @return local date format
	 */
	public static LocalDateFormat ofFunction(Function<LocalDateFormat, DateTimeFormatter> function) {
		// Function-built instances are not cached. Every call builds a new instance and runs the
		// function once.
		return new LocalDateFormat(function);
	}

	/**
	 * The constant ofPattern with default locale.
	 *
	 * @param pattern the pattern
	 * @return the local date format
	 */
	public static LocalDateFormat ofPattern(String pattern) {
		// Locale.getDefault() can differ from defaultLocale, so this may create a second entry
		// beside a preset with the same pattern.
		return ofPattern(pattern,Locale.getDefault());
	}
	/**
	 * Get {@link LocalDateFormat LocalDateFormat} from a Format.
	 *
	 * @param format the format
	 * @return the date formatof format
	 */
	public static LocalDateFormat getDateFormatofFormat(Format format) {
		return format.getDateFormat();
	}
	/**
	 * 解析{@link Date Date}字符串。
	 *
	 * @param pattern the pattern
	 * @param source  the source
	 * @return 日期对象 date
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Date parseDate(String pattern, String source) throws DateTimeParseException {
		return ofPattern(pattern).parse(source);
	}

	/**
	 * 解析{@link java.sql.Date java.sql.Date}字符串。
	 *
	 * @param pattern the pattern
	 * @param source the source
	 * @return sql date
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static java.sql.Date parseSqlDate(String pattern, String source) throws DateTimeParseException {
		return ofPattern(pattern).parseSqlDate(source);
	}
	/**
	 * 解析{@link Time Time}字符串。
	 *
	 * @param pattern the pattern
	 * @param source  the source
	 * @return 日期对象 time
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Time parseTime(String pattern, String source) throws DateTimeParseException {
		return ofPattern(pattern).parseSqlTime(source);
	}

	/**
	 * 解析{@link java.sql.Timestamp java.sql.Timestamp}字符串。
	 *
	 * @param pattern the pattern
	 * @param source the source
	 * @return sql timestamp
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Timestamp parseTimestamp(String pattern, String source) throws DateTimeParseException {
		return ofPattern(pattern).parseSqlTimestamp(source);
	}
	/**
	 * Format.
	 *
	 * @param format the format
	 * @param data   the data
	 * @param zoneID 时区zoneId
	 * @return string
	 */
	public static String format(String format, Date data, ZoneId zoneID) {
		return ofPattern(format).format(data, zoneID);
	}
	/**
	 * 格式化为时间字符串。
	 *
	 * @param format the format
	 * @param data   {@link Date Date}
	 * @return string
	 */
	public static String format(String format, Date data) {
		return ofPattern(format).format(data, ZONEID_UTC);
	}


	/**
	 * 解析{@link Date Date}字符串。
	 *
	 * @param format the format
	 * @param source the source
	 * @return 日期对象 date
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Date parseDate(Format format, String source) throws DateTimeParseException {
		return Objects.requireNonNull(format).parse(source);
	}

	/**
	 * 解析{@link java.sql.Date Date}字符串。
	 *
	 * @param format the format
	 * @param source the source
	 * @return sql date
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static java.sql.Date parseSqlDate(Format format, String source) throws DateTimeParseException {
		return Objects.requireNonNull(format).parseSqlDate(source);
	}

	/**
	 * 解析{@link java.sql.Time Time}字符串。
	 *
	 * @param format the format
	 * @param source the source
	 * @return sql time
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Time parseTime(Format format, String source) throws DateTimeParseException {
		return Objects.requireNonNull(format).parseSqlTime(source);
	}

	/**
	 * 解析{@link java.sql.Timestamp Timestamp}字符串。
	 *
	 * @param format the format
	 * @param source the source
	 * @return sql timestamp
	 * @throws DateTimeParseException 非法的解析公式
	 */
	public static Timestamp parseTimestamp(Format format, String source) throws DateTimeParseException {
		return Objects.requireNonNull(format).parseSqlTimestamp(source);
	}

	/**
	 * Format string.
	 *
	 * @param format the format
	 * @param data   the data
	 * @param zoneID the zone id
	 * @return the string
	 */
	public static String format(Format format, Date data, ZoneId zoneID) {
		return Objects.requireNonNull(format).format(data, zoneID);
	}
	/**
	 * 格式化为时间字符串。
	 *
	 * @param format the format
	 * @param data   {@link Date Date}
	 * @return string
	 */
	public static String format(Format format, Date data) {
		return Objects.requireNonNull(format).format(data, ZONEID_UTC);
	}

	/**
	 * 获得默认locale。
	 *
	 * @return the default locale
	 */
	public static Locale getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * Length of the text a preset matches: the pattern length without its quote marks.
	 */
	private static int textLength(Format fmt) {
		return fmt.toPattern().replace("'", "").length();
	}


	/**
	 * 获得时间.
	 * @param source 时间源
	 * @return the data
	 * @throws ParseException the parse exception
	 */
	public static Time parseTime(String source) throws ParseException {
		if(source==null)return null;
		int l = source.length();

		// A text ending in Z is tried against TIME_Z first. TIME_Z is then skipped in the loop so
		// it is never picked for any other text.
		if(source.endsWith("Z") && textLength(Format.TIME_Z) ==l)return parseTime(Format.TIME_Z,source);

		// The first preset whose text length equals the input length is used. If it fails, no
		// other preset is tried, and its DateTimeParseException escapes unwrapped instead of
		// becoming a ParseException.
		for (Format fmt : timeFormat) {
			if(Format.TIME_Z == fmt)continue;
			if(textLength(fmt)==l){
				return parseTime(fmt,source);
			}
		}
		// Reached only when no pattern length matches. The error offset is always 0.
		throw new ParseException("Failed to parse date ["+source+"]",0);
	}

	/**
	 * 获得日期.
	 * @param source the source
	 * @return the date
	 * @throws ParseException the parse exception
	 */
	public static java.sql.Date parseSqlDate(String source) throws ParseException {
		if(source==null)return null;
		int l = source.length();

		// The lengths 10, 11 and 8 are all different, so at most one preset can match. For
		// example, an 8-character text goes to DATE_LONG.
		for (Format fmt : dateFormat) {
			if(textLength(fmt)==l){
				return parseSqlDate(fmt,source);
			}
		}

		throw new ParseException("Failed to parse date ["+source+"]",0);
	}

	/**
	 * 获得时间日期.
	 * @param source the source
	 * @return the date
	 * @throws ParseException the parse exception
	 */
	public static Date parseDate(String source) throws ParseException {
		if(source==null)return null;
		try{
			// Timestamp is tried first, then time, then date, and the first success wins. Every
			// causing exception is dropped. The result is a Timestamp, Time or java.sql.Date read
			// in the JVM default zone, unlike parseDate(Format, String), which uses UTC.
			return parseTimestamp(source);
		}catch (Exception ce){
			try {
				return parseTime(source);
			}catch (Exception ct){
				try {
					return parseSqlDate(source);
				}catch (Exception cd){
					throw new ParseException("Failed to parse date ["+source+"]",0);
				}
			}
		}
	}


	/**
	 * 获得时间与日期的总时间类型.
	 * @param source the source
	 * @return the timestamp
	 * @throws ParseException the parse exception
	 */
	public static Timestamp parseTimestamp(String source) throws ParseException {
		if(source==null)return null;
		int l = source.length();
		// No two of the six lengths are equal, so array order does not change which preset
		// matches.
		for (Format fmt : dateTimeFormat) {
			if(textLength(fmt)==l){
				return parseTimestamp(fmt,source);
			}
		}
		throw new ParseException("Failed to parse date ["+source+"]",0);
	}

	/**
	 * The entry point of application.
	 *
	 * @param args the input arguments
	 * @throws ParseException the parse exception
	 */
	public static void main(String[] args) throws ParseException {
		System.out.println(parseTimestamp(Format.DATETIME,"2001-02-03 12:22:23"));
		System.out.println(parseTimestamp(Format.TIMESTMAP,"2001-02-03 12:22:23.233"));
	}
}
