/*
 * Static helpers that convert between java.util/java.sql date types and text in four fixed
 * patterns: time, date, local timestamp with milliseconds, and UTC timestamp with a literal Z.
 * Each pattern has a lazily built shared SimpleDateFormat, and callers only ever receive a clone
 * of it. The parseSQL* wrappers fall back to the current time instead of failing.
 */
package com.telrito.common.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 日期工具类 */
public abstract class DateUtils {

	public static final String TimeFormat="HH:mm:ss";
	public static final String DateFormat="yyyy-MM-dd";
	public static final String ISO8601_TIME_MASK="yyyy-MM-dd HH:mm:ss.SSS";
	public static final String ISO8601_UTC_MASK="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Volatile so the double-checked locking in the getters publishes a fully built formatter to
	 * other threads.
	 */
	private static volatile DateFormat ISO8601_DataFmt=null;
	private static volatile DateFormat ISO8601_UTC_DataFmt=null;
	private static volatile DateFormat Time_Fmt=null;
	private static volatile DateFormat Data_Fmt=null;
	
	public static DateFormat getISO8601_DataFmt(){
		if(ISO8601_DataFmt==null){
			synchronized (DateUtils.class) {
				if(ISO8601_DataFmt==null){
					ISO8601_DataFmt = new SimpleDateFormat(ISO8601_TIME_MASK);
				}
			}
		}
		// A clone is returned because SimpleDateFormat keeps mutable parse state and is not
		// thread-safe, so each caller gets its own copy.
		return (DateFormat)ISO8601_DataFmt.clone();
	}
	
	public static DateFormat getISO8601_UTC_DataFmt(){
		if(ISO8601_UTC_DataFmt==null){
			synchronized (DateUtils.class) {
				if(ISO8601_UTC_DataFmt==null){
					DateFormat utcFmt = new SimpleDateFormat(ISO8601_UTC_MASK);
					// The 'Z' in the mask is a quoted literal, not an offset, so the UTC zone set
					// here is what makes the text mean UTC. For example, epoch 0 formats as
					// "1970-01-01T00:00:00.000Z".
					utcFmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
					ISO8601_UTC_DataFmt = utcFmt;
				}
			}
		}
		return (DateFormat)ISO8601_UTC_DataFmt.clone();
	}
	
	/**
	 * Returns a Timestamp for the UTC text. When parsing yields null, the current time is used
	 * instead.
	 */
	public static Timestamp parseSQLUTC(String time){
		try {
			// parseUTC yields null on unparsable input
			Date date = parseUTC(time);
			return date == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(date.getTime());
		} catch (ParseException e) {
			return new Timestamp(System.currentTimeMillis());
		}
	}
	
	/**
	 * Any failure, including null or malformed text, is caught as a Throwable, its stack trace is
	 * printed, and null is returned.
	 */
	public static Date parseUTC(String time) throws ParseException{
		try {
			return getISO8601_UTC_DataFmt().parse(time);
		} catch (Throwable err) {
			err.printStackTrace();
		}
		return null;
	}
	
	public static String getUTCString(Date time){
		return getISO8601_UTC_DataFmt().format(time);
	}
	
	public static Timestamp parseSQLISOTime(String time){
		try {
			// parseISOTime yields null on unparsable input
			Date date = parseISOTime(time);
			return date == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(date.getTime());
		} catch (ParseException e) {
			return new Timestamp(System.currentTimeMillis());
		}
	}
	
	
	/**
	 * Same as parseUTC, but parses "yyyy-MM-dd HH:mm:ss.SSS" in the JVM default time zone.
	 */
	public static Date parseISOTime(String time) throws ParseException{
		try {
			return getISO8601_DataFmt().parse(time);
		} catch (Throwable err) {
				err.printStackTrace();
		}
		return null;
	}
	
	public static String getISOString(Date time){
		return getISO8601_DataFmt().format(time);
	}
	
	
	public static DateFormat getTimeFormat(){
		if(Time_Fmt==null){
			synchronized (DateUtils.class) {
				if(Time_Fmt==null){
					Time_Fmt = new SimpleDateFormat(TimeFormat);
				}
			}
		}
		return (DateFormat)Time_Fmt.clone();
	}
	
	/**
	 * An unparsable string makes parseTime throw ParseException, which turns into the current
	 * time. Only the time fields are parsed, so "13:05:00" lands on 1970-01-01 in the default
	 * zone.
	 */
	public static Time parseSQLTime(String time){
		try {
			return new Time(parseTime(time).getTime());
		} catch (ParseException e) {
			return new Time(System.currentTimeMillis());
		}
	}
	
	public static Date parseTime(String time) throws ParseException{
		return getTimeFormat().parse(time);
	}
	
	public static String getTimeString(Date time){
		return getTimeFormat().format(time);
	}
	
	public static DateFormat getDateFormat(){
		if(Data_Fmt==null){
			synchronized (DateUtils.class) {
				if(Data_Fmt==null){
					Data_Fmt = new SimpleDateFormat(DateFormat);
				}
			}
		}
		return (DateFormat)Data_Fmt.clone();
	}
	
	/**
	 * Uses "yyyy-MM-dd" in the default zone, and unparsable text falls back to today's current
	 * instant.
	 */
	public static java.sql.Date parseSQLDate(String time){
		try {
			return new java.sql.Date(parseDate(time).getTime());
		} catch (ParseException e) {
			return new java.sql.Date(System.currentTimeMillis());
		}
	}
	
	public static Date parseDate(String time) throws ParseException{
		return getDateFormat().parse(time);
	}
	
	public static String getDateString(Date time){
		return getDateFormat().format(time);
	}
	
	/**
	 * Protected together with the abstract class so there are no direct instances, while
	 * subclasses can still reach the static helpers.
	 */
	protected DateUtils() {
		
	}
}
