/*
 * Checks strings against a fixed set of regular-expression constants: letters, numbers, passwords,
 * e-mail, IPv4, URLs, dates, times, postal codes, phone numbers and index items. Each isXxx check
 * calls match, which by default wraps the pattern in ^...$, fetches or compiles a Pattern through
 * a shared weak cache, and requires the whole value to match. A null value is rejected before any
 * pattern work. main prints sample checks and demonstrates replacing text markers with control
 * characters.
 */
package com.telrito.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexUtils {
	protected RegexUtils() { }

	public static final String PREFIX = "^";
	public static final String SUFFIX = "$";
	/**
	 * When wholeWold is true the regex is wrapped, so "[0-9]+" becomes "^[0-9]+$"; a null regex
	 * throws NullPointerException before the cache is touched.
	 */
	static String convertRegexWithWholeWord(String regex, boolean wholeWold){
		Objects.requireNonNull(regex);
		return wholeWold ? (PREFIX + regex + SUFFIX) : regex;
	}
	
	/**
	 * ALPHA, ALPHASTRING and ALPHANUMERIC use *, so they also accept the empty string and allow
	 * whitespace anywhere; ALPHASTRING additionally permits '.', '$' and '_'.
	 */
	public final static String ALPHA="([a-zA-Z\\s])*";
	public final static String ALPHASTRING="([0-9a-zA-Z\\.\\$_\\s])*";
	public final static String ALPHANUMERIC="([0-9a-zA-Z\\s])*";
	/**
	 * An optional sign followed by any number of digits, so "-42" matches, and so do the empty
	 * string and a lone sign.
	 */
	public final static String INTNUMERIC="[+-]?([0-9])*";
	/**
	 * Accepts forms such as "3", "3.", ".5" and "1.2e-3"; each alternative needs at least one
	 * digit, and the exponent is optional.
	 */
	public final static String NUMERIC="[+-]?([0-9]*\\.?[0-9]+|[0-9]+\\.?[0-9]*)([eE][+-]?[0-9]+)?";
	/**
	 * The negative lookahead rejects any value whose first six characters are digits, so "123456"
	 * and "123456ab" fail while "abc123" passes; at least six letters or digits are required.
	 */
	public final static String PASSWORD="(?![0-9]{6,})[0-9a-zA-Z]{6,}";
	public final static String EMAILADDRESS="[A-Za-z0-9](([_\\.\\-]?[a-zA-Z0-9]+)*)@"
			+"([A-Za-z0-9]+)(([\\.\\-]?[a-zA-Z0-9]+)*)\\.([A-Za-z]{2,})";
	/**
	 * An optional country prefix ("+" or "00", then 1-4 digits not starting with 0, then "-"),
	 * then 7-13 digits, then an optional "-" extension of 1-6 digits.
	 */
	public final static String PHONE = "((\\+|00)([1-9]([0-9]){0,3})-)?([0-9]){7,13}([-]([0-9]){1,6})?";
	/**
	 * Each octet is 0-255; three-digit forms beginning with 0 or 1, such as "010", are accepted.
	 */
	public final static String IPADDRESS="((25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d)";

    /**
     * The host is either dotted lowercase labels ending in a 2-4 letter label, or a dotted IPv4
     * address. It may be followed by a 2-5 digit port, and anything after the first "/" is
     * accepted; WEBURL is the same with only the http and https schemes.
     */
    public final static String URL="(http|https|ftp|mailto)://(([a-z]([a-z_0-9\\-])*\\.)+[a-z]{2,4}"
            +"|((25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d))"
            +"(:([0-9]){2,5})?(/.*)*";
	public final static String WEBURL="(http|https)://(([a-z]([a-z_0-9\\-])*\\.)+[a-z]{2,4}"
            +"|((25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]\\d\\d|\\d?\\d))"
            +"(:([0-9]){2,5})?(/.*)*";
	/**
	 * The month and day may be separated by '-', '.' or '/', and the day range depends on the
	 * month. February 29 passes only for years fitting the leap-year alternatives, e.g.
	 * "2000-02-29" and "2024/2/29" match but "1900-2-29" does not.
	 */
	public final static String DATE="(((\\d{4})([-./])(([13578]|0[13578])|10|12)([-./])(([1-9]|(0[1-9]|[1-9]))|[12][0-9]|3[01]))"
			+ "|((\\d{4})([-./])(([469]|0[469])|11)([-./])(([1-9]|[0][1-9])|[12][0-9]|30))"
			+ "|((\\d{4})([-./])(02|2)([-./])(([1-9]|[0][1-9])|1[0-9]|2[0-8]))"
			+ "|(([02468][048]00)(\\.|-|\\/)(02|2)([-./])(29))"
			+ "|(([13579][26]00)([-./])(02|2)([-./](29)))"
			+ "|((\\d{2}[0][48])([-./])(02|2)([-./])(29))"
			+ "|((\\d{2}[2468][048])([-./])(02|2)([-./])(29))"
			+ "|((\\d{2}[13579][26])([-./])(02|2)([-./])(29)))";
	/**
	 * An identifier starting with a letter, an optional parenthesised identifier, then an optional
	 * ASC or DESC in any case.
	 */
	public final static String INDEXITEM="[a-zA-Z](\\d|[a-zA-Z_])*(\\s)*(\\((\\s)*[a-zA-Z](\\d|[a-zA-Z_])*(\\s)*\\))?(\\s)*([dD][eE][sS][cC]|[Aa][Ss][Cc])?";
	/**
	 * Hours 0-23 are written without a leading zero, so "7" and "17" match but "07" does not;
	 * minutes and seconds are 0-59, with one or two digits.
	 */
	public final static String TIME="(([0-9])|([1][0-9])|([2][0-3])):([0-9]|([0-5][0-9])):([0-9]|([0-5][0-9]))";
	/**
	 * DATE and TIME joined by exactly one whitespace character, e.g. "2005-2-24 12:34:50".
	 */
	public final static String DATETIME="(((\\d{4})([-./])(([13578]|0[13578])|10|12)([-./])(([1-9]|(0[1-9]|[1-9]))|[12][0-9]|3[01]))"
			+ "|((\\d{4})([-./])(([469]|0[469])|11)([-./])(([1-9]|[0][1-9])|[12][0-9]|30))"
			+ "|((\\d{4})([-./])(02|2)([-./])(([1-9]|[0][1-9])|1[0-9]|2[0-8]))"
			+ "|(([02468][048]00)(\\.|-|\\/)(02|2)([-./])(29))"
			+ "|(([13579][26]00)([-./])(02|2)([-./](29)))"
			+ "|((\\d{2}[0][48])([-./])(02|2)([-./])(29))"
			+ "|((\\d{2}[2468][048])([-./])(02|2)([-./])(29))"
			+ "|((\\d{2}[13579][26])([-./])(02|2)([-./])(29)))\\s"
			+ "(([0-9])|([1][0-9])|([2][0-3])):([0-9]|([0-5][0-9])):([0-9]|([0-5][0-9]))";
	/**
	 * The inner "$|^" combines with the anchors added by convertRegexWithWholeWord into two fully
	 * anchored alternatives. These match either "12345" or "12345-6789", or "A1B 2C3" or
	 * "A1B-2C3".
	 */
	public final static String ZIPORPOSTALCODE = "(\\d{5}-\\d{4}|\\d{5})$|^([a-zA-Z]\\d[a-zA-Z](\\s|-)\\d[a-zA-Z]\\d)";
	/**
	 * A shared cache from wrapped regex text to compiled Pattern. As a WeakHashMap, it can drop
	 * entries whose key is no longer strongly referenced, so a lookup may miss and compile again;
	 * every access locks the map.
	 */
	public static Map<String,Pattern> stringToPattern = new WeakHashMap<>();
	/**
	 * Looks up under the lock, then compiles outside it so a slow compile does not block other
	 * callers. Two threads may compile the same regex at once: computeIfAbsent keeps whichever was
	 * stored first, and each caller returns its own equivalent Pattern. An invalid regex throws
	 * PatternSyntaxException and nothing is cached.
	 */
	public static Pattern getCompilecompile(String regex, boolean wholeWold) {
		String regexs = convertRegexWithWholeWord(regex,wholeWold);
		synchronized (stringToPattern) {
			Pattern pattern = stringToPattern.get(regexs);
			if(pattern!=null){
				return pattern;
			}
		}
		Pattern pattern = Pattern.compile(regexs);
		synchronized (stringToPattern) {
			stringToPattern.computeIfAbsent(regexs, name->pattern);
		}
		return pattern;
	}
	
	public static boolean match(String value, String regex) {
		return match(value, regex, true);
	}
	
	/**
	 * matches() must consume the entire value, not just find a match inside it.
	 */
	public static boolean match(String value, String regex,boolean wholeWold) {
		if (value==null) {
			return false;
		}
		
		Pattern pattern = getCompilecompile(regex,wholeWold);
		Matcher matcher = pattern.matcher(value);

		return matcher.matches();
	}
	
	public static boolean isAlpha(String string) {
		return match(string, ALPHA);
	}
	
	public static boolean isAlphaString(String string) {
		return match(string, ALPHASTRING);
	}
	

	public static boolean isAlphaNumeric(String string) {
		return match(string, ALPHANUMERIC);
	}
	
	public static boolean isInteger(String string) {
		return match(string, INTNUMERIC);
	}

	public static boolean isNumeric(String string) {
		return match(string, NUMERIC);
	}

	public static boolean isPassword(String string) {
		return match(string, PASSWORD);
	}
	
	public static boolean isEmailAddress(String string) {
		return match(string, EMAILADDRESS);
	}
	
	public static boolean isIpAddress(String string) {
		return match(string, IPADDRESS);
	}

	public static boolean isUrl(String string) {
		return match(string,URL);
	}

	public static boolean isWebUrl(String string) {
		return match(string, WEBURL);
	}

	public static boolean isDate(String string) {
		return match(string, DATE);
	}

	public static boolean isTime(String string) {
		return match(string, TIME);
	}

	public static boolean isDateTime(String string) {
		return match(string, DATETIME);
	}

	public static boolean isZipOrPostalCode(String string) {
		return match(string, ZIPORPOSTALCODE);
	}

	public static boolean isDBIndexItem(String string) {
		return match(string, INDEXITEM);
	}

	public static boolean isPhone(String string) {
		return match(string, PHONE);
	}

	
	/**
	 * Expected results: the date-time and "a12a(asa) desc" pass; null and "(asa) desc" fail, the
	 * latter because an index item must start with a letter.
	 */
	public static void main(String[] args) {
	     System.out.println(isDateTime("2005-2-24 12:34:50"));
	     System.out.println(isDBIndexItem("a12a(asa) desc"));
	     System.out.println(isDBIndexItem(null));
	     System.out.println(isDBIndexItem("(asa) desc"));
	     
	     // The first four pass. "123456789123213" has 15 digits and no hyphen, which is more than
	     // the 13 allowed before an extension, so it fails.
	     System.out.println(isPhone("123456789"));
	     System.out.println(isPhone("+121-23456789"));
	     System.out.println(isPhone("123456789-213"));
	     System.out.println(isPhone("+123-456789123-213"));
	     System.out.println(isPhone("123456789123213"));

		// The '$' is escaped so each marker "$#n#", "$#r#" or "$#t#" matches literally, and
		// typeConvert maps it to a newline, carriage return or tab.
		Pattern pattern = Pattern.compile("(\\$\\#n\\#)|(\\$\\#r\\#)|(\\$\\#t\\#)");
		
		String a="aa" + "$#n#" + "cc|||bb$#t#dd";
		StringBuilder buff = new StringBuilder(a.length());
		
		Map<String, String> typeConvert = new HashMap<>();
		typeConvert.put("$#n#", "\n");
		typeConvert.put("$#r#", "\r");
		typeConvert.put("$#t#", "\t");
		
		Matcher m = pattern.matcher(a);
		int index=0;
		while(m.find()) {
			int  start = m.start();
			int end = m.end();
			// Skips a zero-length match at position 0 so no empty marker is looked up.
			if(index==0 && index==start && start==end) {
				continue;
			}
			// Copies the plain text between the previous marker's end and this marker's start,
			// then the replacement character.
			if(index!=start) {
				buff.append(a.substring(index,start));
			}
			String toStr = typeConvert.get(a.substring(start,end));
			assert toStr!=null;
			buff.append(toStr);
			index=end;
		}
		System.out.println(a+"  ==>  "+buff.toString());
	}
	
}
