/*
 * Turns an object into a JSON string with json-lib, using one shared, lazily built config that
 * writes every Date value as text in the yyyyMMdd pattern.
 */
package com.telrito.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class ToolsUtil {

	public static class DateJsonValueProcessor implements JsonValueProcessor {
		public static final String Default_DATE_PATTERN="yyyyMMdd";

		private String format;

		DateJsonValueProcessor() {
			format = Default_DATE_PATTERN;
		}

		DateJsonValueProcessor(String format) {
			this.format = format;
		}

		public Object processArrayValue(Object value, JsonConfig jsonConfig) {
			return process(value);
		}

		/**
		 * An invalid pattern falls back to yyyyMMdd, a null value stays null, and a non-Date value
		 * fails the cast.
		 */
		private Object process(Object value) {
			SimpleDateFormat dateFormat;
			try {
				dateFormat = new SimpleDateFormat(format);
			} catch (Exception e) {
				dateFormat = new SimpleDateFormat(Default_DATE_PATTERN);
			}
			if (value == null) {
				return null;
			}
			return dateFormat.format((Date) value);
		}

		public Object processObjectValue(String key, Object value,
				JsonConfig jsonConfig) {
			return process(value);
		}
	}

	static JsonConfig config = null;

	/**
	 * Synchronized so concurrent first calls build a single config, which all later callers share.
	 */
	public static synchronized JsonConfig getConfig() {
		if (config == null) {
			config = new JsonConfig();
			config.registerJsonValueProcessor(Date.class,
					new DateJsonValueProcessor());
		}
		return config;
	}

	public static String objectToJson(Object obj) {
		JsonConfig config = getConfig();
		return JSONObject.fromObject(obj, config).toString();
	}
}
