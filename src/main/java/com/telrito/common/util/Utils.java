package com.telrito.common.util;

import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.Date;

import com.telrito.ms.tool.CmnUtil;

/**
 * Argument checks with "{}" message placeholders, quiet closing and UTC date text.
 */
public final class Utils {
	private Utils() {
	}

	/** Closes c, ignoring null and any failure. */
	public static void close(AutoCloseable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public static <T> T checkNotNull(T o, String msg) {
		return CmnUtil.assertNotNull(o, msg);
	}

	public static void checkArgument(boolean b, String msg, Object... args) {
		if (!b) {
			throw new IllegalArgumentException(format(msg, args));
		}
	}

	public static void checkState(boolean b, String msg, Object... args) {
		if (!b) {
			throw new IllegalStateException(format(msg, args));
		}
	}

	/** Puts each argument in place of the next "{}"; arguments left over are appended in brackets. */
	public static String format(String template, Object... args) {
		if (template == null || args == null || args.length == 0) {
			return template;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int i = 0;
		for (; i < args.length; i++) {
			int pos = template.indexOf("{}", from);
			if (pos < 0) {
				break;
			}
			sb.append(template, from, pos).append(args[i]);
			from = pos + 2;
		}
		sb.append(template.substring(from));
		if (i < args.length) {
			sb.append(" [");
			for (int j = i; j < args.length; j++) {
				sb.append(j > i ? ", " : "").append(args[j]);
			}
			sb.append(']');
		}
		return sb.toString();
	}

	public static boolean isPublic(int modifiers) {
		return Modifier.isPublic(modifiers);
	}

	public static boolean isAbstract(int modifiers) {
		return Modifier.isAbstract(modifiers);
	}

	public static boolean isInterface(int modifiers) {
		return Modifier.isInterface(modifiers);
	}

	/** Parses ISO 8601 text; a value without a zone is taken as UTC. */
	public static Date parseUtcDate(String text) throws ParseException {
		return ISO8601Utils.parse(text, false, ISO8601Utils.TIMEZONE_UTC);
	}

	/** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC. */
	public static String utcDateToString(Date date) {
		return ISO8601Utils.format(date, ISO8601Utils.TIMEZONE_UTC, ISO8601DateFormat.FormatType.TIMESTAMP_DEFAULT);
	}
}
