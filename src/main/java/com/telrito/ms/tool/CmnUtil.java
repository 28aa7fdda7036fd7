/*
 * Static helpers with no shared state beyond the UTF8 constant. The getX(Object) conversions
 * accept numbers, booleans or text and throw on null or bad text. The getX(Object, dft) versions
 * return dft for null or for any RuntimeException. The compare methods sort null first. The
 * reflection helpers walk the superclass chain from the given class upward, and putMapList and
 * putMapSet lock the map they are given.
 */
package com.telrito.ms.tool;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.lang.model.SourceVersion;

import com.telrito.common.util.SrvRes;

/**
 * The common static helpers under ToolBasic and ToolUtilities: console output, empty checks,
 * conversions, reflection, errors, strings, files, collections and network addresses.
 */
public class CmnUtil {
	public static final Charset UTF8 = StandardCharsets.UTF_8;

	public static void out(Object o) {
		System.out.println(o);
	}

	public static void err(Object o) {
		System.err.println(o);
	}

	public static void sleep(long lMSec) {
		try {
			Thread.sleep(lMSec);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can still see it; the sleep itself
			// ends early.
			Thread.currentThread().interrupt();
		}
	}

	// ------------------------------------------------------------------ empty checks and comparing

	public static boolean isStringEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isStringEmpty(String s, boolean trim) {
		// With trim, "  " counts as empty; without it, it does not.
		return s == null || (trim ? s.trim().isEmpty() : s.isEmpty());
	}

	public static boolean isCollectionEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** null, empty text, an empty array, Collection or Map. */
	public static boolean isObjectEmpty(Object o) {
		if (o == null) {
			return true;
		} else if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		} else if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		} else if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		} else if (o.getClass().isArray()) {
			// Arrays are tested by class because they are neither Collections nor Maps;
			// Array.getLength also handles primitive arrays such as int[].
			return Array.getLength(o) == 0;
		}
		return false;
	}

	/** Elements of an array, Collection or Map; 0 for null, 1 for any other object. */
	public static int getObjectSize(Object o) {
		if (o == null) {
			return 0;
		} else if (o instanceof Collection) {
			return ((Collection<?>) o).size();
		} else if (o instanceof Map) {
			return ((Map<?, ?>) o).size();
		} else if (o.getClass().isArray()) {
			return Array.getLength(o);
		} else if (o instanceof CharSequence) {
			// Text counts its characters, so "abc" gives 3, while any other object gives 1.
			return ((CharSequence) o).length();
		}
		return 1;
	}

	public static boolean isStringEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isStringEqual(String a, String b, boolean ignoreCase) {
		if (!ignoreCase) {
			return isStringEqual(a, b);
		}
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** null sorts first. */
	public static int compareString(String a, String b) {
		return compareString(a, b, false);
	}

	public static int compareString(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			// compareString(null, "a") is -1, ("a", null) is 1 and (null, null) is 0.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}

	/** null sorts first; Comparable objects by compareTo, others by their text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareObject(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		// isInstance guards compareTo against another class, such as an Integer against a String.
		// The fallback compares text, so 10 against the String "9" gives "10" < "9".
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return compareString(a.toString(), b.toString());
	}

	// ------------------------------------------------------------------ conversions

	public static String getString(Object o, String dft) {
		if (o == null) {
			return dft;
		} else if (o instanceof char[]) {
			// A char[] is turned into its characters; its toString would only print the array's
			// identity.
			return new String((char[]) o);
		}
		return o.toString();
	}

	public static String getString(char[] chars, String dft) {
		return chars == null ? dft : new String(chars);
	}

	/** The text of a language resource key. */
	public static String getString(String key) {
		return SrvRes.getString(key);
	}

	private static String numberText(Object o) {
		return o.toString().trim();
	}

	public static int getInteger(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		} else if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		} else if (o instanceof Character) {
			// A Character gives its code: 'A' gives 65.
			return (Character) o;
		}
		if (o == null) {
			throw new NumberFormatException("null");
		}
		String s = numberText(o);
		try {
			// Plain integer text is parsed directly. Anything else goes through BigDecimal: "12.9"
			// gives 12 (the fraction is dropped), "1e3" gives 1000, and values beyond int range
			// wrap because intValue keeps the low 32 bits.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return new BigDecimal(s).intValue();
		}
	}

	public static int getInteger(Object o, int dft) {
		try {
			// Catching RuntimeException also covers NumberFormatException from bad text, so
			// getInteger("x", 5) is 5.
			return o == null ? dft : getInteger(o);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public static long getLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		} else if (o instanceof java.util.Date) {
			// A Date gives its epoch milliseconds.
			return ((java.util.Date) o).getTime();
		} else if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		if (o == null) {
			throw new NumberFormatException("null");
		}
		String s = numberText(o);
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return new BigDecimal(s).longValue();
		}
	}

	public static long getLong(Object o, long dft) {
		try {
			return o == null ? dft : getLong(o);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public static double getDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o == null) {
			throw new NumberFormatException("null");
		}
		return Double.parseDouble(numberText(o));
	}

	public static double getDouble(Object o, double dft) {
		try {
			return o == null ? dft : getDouble(o);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public static float getFloat(Object o) {
		// The value goes through double, so the float keeps the nearest float to that double.
		return (float) getDouble(o);
	}

	public static float getFloat(Object o, float dft) {
		try {
			return o == null ? dft : getFloat(o);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public static short getShort(Object o) {
		int i = getInteger(o);
		// Checked before the cast, which would silently wrap: 40000 throws here instead of
		// becoming -25536.
		if (i < Short.MIN_VALUE || i > Short.MAX_VALUE) {
			throw new NumberFormatException("Value out of range for short: " + o);
		}
		return (short) i;
	}

	public static byte getByte(Object o) {
		int i = getInteger(o);
		if (i < Byte.MIN_VALUE || i > Byte.MAX_VALUE) {
			throw new NumberFormatException("Value out of range for byte: " + o);
		}
		return (byte) i;
	}

	public static BigDecimal getBigDecimal(Object o) {
		if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		}
		if (o == null) {
			throw new NumberFormatException("null");
		}
		// Text is trimmed first, so " 1.50 " gives 1.50 with its scale of 2 kept.
		return new BigDecimal(numberText(o));
	}

	/** true/false, yes/no, on/off, 1/0 (any non-zero number is true); other text throws. */
	public static boolean getBoolean(Object o) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		} else if (o instanceof Number) {
			// Any non-zero value is true, so 0.5 is true.
			return ((Number) o).doubleValue() != 0;
		}
		if (o == null) {
			throw new IllegalArgumentException("null is not a boolean");
		}
		String s = o.toString().trim().toLowerCase();
		switch (s) {
		case "true":
		case "yes":
		case "on":
		case "y":
			return true;
		case "false":
		case "no":
		case "off":
		case "n":
			return false;
		default:
			// Other text is read as a number: "2" is true, "0.0" is false, and "maybe" throws
			// NumberFormatException, which getBoolean(o, dft) turns into dft.
			return getDouble(s) != 0;
		}
	}

	public static boolean getBoolean(Object o, boolean dft) {
		try {
			return o == null ? dft : getBoolean(o);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	/** The 4 big-endian bytes of an int, each 0..255. */
	public static int[] intToByte2(int v) {
		// intToByte2(0x01020304) is {1, 2, 3, 4}, and -1 gives {255, 255, 255, 255}.
		return new int[] { (v >>> 24) & 0xFF, (v >>> 16) & 0xFF, (v >>> 8) & 0xFF, v & 0xFF };
	}

	// ------------------------------------------------------------------ errors

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		// The cast to T is erased, so any Throwable leaves here without the compiler requiring it
		// to be declared.
		throw (T) t;
	}

	/** Throws err as it is when unchecked, else wrapped in a RuntimeException. */
	public static <T> T throwRuntimeException(Throwable err) {
		if (err instanceof RuntimeException) {
			throw (RuntimeException) err;
		} else if (err instanceof Error) {
			// Errors pass unwrapped; only checked Throwables are wrapped, with err kept as the
			// cause.
			throw (Error) err;
		}
		throw new RuntimeException(err);
	}

	/** Throws err as it is when it is an Exception or an Error. */
	public static <T> T throwException(Throwable err) throws Exception {
		if (err instanceof Exception) {
			throw (Exception) err;
		}
		// Only Throwables that are neither Exception nor Error reach this point, and they are
		// thrown unchanged; the return only satisfies the compiler.
		CmnUtil.<Error>sneakyThrow(err);
		return null;
	}

	public static <T> T assertNotNull(T o, String msg) {
		if (o == null) {
			throw new NullPointerException(msg);
		}
		return o;
	}

	public static <T> T assertNotEmpty(T o, String msg) {
		if (isObjectEmpty(o)) {
			throw new IllegalArgumentException(msg);
		}
		return o;
	}

	public static void assertTrue(boolean b) {
		assertTrue(b, "Assertion failed");
	}

	public static void assertTrue(boolean b, String msg) {
		if (!b) {
			throw new IllegalStateException(msg);
		}
	}

	public static void printExceptionStack(Throwable err, StringBuffer sb) {
		StringWriter sw = new StringWriter();
		err.printStackTrace(new PrintWriter(sw));
		sb.append(sw);
	}

	public static String getExceptionStackMessage(Throwable err) {
		StringBuffer sb = new StringBuffer();
		printExceptionStack(err, sb);
		return sb.toString();
	}

	/** One line per exception of the cause chain: "class: message". */
	public static List<String> getExceptionStackMsg(Throwable err) {
		List<String> lst = new ArrayList<>();
		Set<Throwable> seen = new HashSet<>();
		// The seen set stops a cause chain that loops back on itself from looping forever.
		for (Throwable t = err; t != null && seen.add(t); t = t.getCause()) {
			lst.add(t.getClass().getName() + ": " + t.getMessage());
		}
		return lst;
	}

	// ------------------------------------------------------------------ reflection

	public static Field getField(Class<?> cls, String name) {
		// getDeclaredField finds only a class's own fields, so the loop walks up, and the most
		// derived declaration of the name wins.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	/** The value of a field of o or its superclasses; a Class gives its static fields. null on failure. */
	public static Object getFieldValue(Object o, String name) {
		if (o == null) {
			return null;
		}
		Field f = getField(o.getClass(), name);
		// For a Class, o.getClass() is java.lang.Class, so the field is then looked up in the
		// class o stands for.
		if (f == null && o instanceof Class) {
			f = getField((Class<?>) o, name);
		}
		return f == null ? null : getFieldValue(o, f);
	}

	public static Object getFieldValue(Object o, Field f) {
		try {
			f.setAccessible(true);
			// A static field is read with a null receiver. Any failure gives null, the same as a
			// field that holds null.
			return f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setFieldValue(Object o, String name, Object v) {
		// A Class object means a static field of that class; any other object means a field of its
		// class chain.
		Field f = getField(o instanceof Class ? (Class<?>) o : o.getClass(), name);
		if (f == null) {
			throw new IllegalArgumentException("No field " + name + " in " + o.getClass().getName());
		}
		setFieldValue(o, f, v);
	}

	public static void setFieldValue(Object o, Field f, Object v) {
		try {
			f.setAccessible(true);
			f.set(Modifier.isStatic(f.getModifiers()) ? null : o, v);
		} catch (IllegalAccessException e) {
			// Only IllegalAccessException is wrapped; an IllegalArgumentException for a value of
			// the wrong type passes through unchanged.
			throwRuntimeException(e);
		}
	}

	/** The fields of cls and its superclasses, the most derived first. */
	public static List<Field> getAllField(Class<?> cls, boolean withStatic) {
		List<Field> lst = new ArrayList<>();
		// The walk stops before Object, so its fields are never listed.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (withStatic || !Modifier.isStatic(f.getModifiers())) {
					lst.add(f);
				}
			}
		}
		return lst;
	}

	/** Whether cls is parent, extends it or implements it. */
	public static boolean isInheritFrom(Class<?> cls, Class<?> parent) {
		return cls != null && parent != null && parent.isAssignableFrom(cls);
	}

	/** The superclasses of cls, nearest first, without interfaces. */
	public static List<Class> getAllSuper(Class<?> cls, boolean withObject) {
		List<Class> lst = new ArrayList<>();
		// The walk starts at the superclass, so cls itself is not in the list.
		for (Class<?> c = cls.getSuperclass(); c != null; c = c.getSuperclass()) {
			if (withObject || c != Object.class) {
				lst.add(c);
			}
		}
		return lst;
	}

	/** The methods declared by cls and its superclasses, the most derived first. */
	public static List<Method> getAllMethods(Class<?> cls) {
		List<Method> lst = new ArrayList<>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			lst.addAll(Arrays.asList(c.getDeclaredMethods()));
		}
		return lst;
	}

	/**
	 * One method per signature, the most derived one, leaving out static, synthetic and
	 * java.lang.Object's methods. Interfaces give their public methods.
	 */
	public static List<Method> getAllMethodAfterOverride(Class<?> cls, boolean withStatic) {
		Map<String, Method> map = new LinkedHashMap<>();
		// For an interface, getMethods also brings in inherited public methods; for a class,
		// getAllMethods lists the declared methods of every class, the most derived first.
		List<Method> all = cls.isInterface() ? Arrays.asList(cls.getMethods()) : getAllMethods(cls);
		for (Method m : all) {
			if ((!withStatic && Modifier.isStatic(m.getModifiers())) || m.isSynthetic() || m.isBridge()
					|| m.getDeclaringClass() == Object.class) {
				continue;
			}
			// The key is the name plus the parameter types, and putIfAbsent keeps the first, most
			// derived, method. If A and its subclass B both declare run(), B's run is kept. The
			// return type is not part of the key.
			map.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), m);
		}
		return new ArrayList<>(map.values());
	}

	// ------------------------------------------------------------------ strings

	/** Replaces every literal occurrence of from. */
	public static String replaceAll(String s, String from, String to) {
		if (s == null || isStringEmpty(from)) {
			return s;
		}
		// String.replace matches literally, not as a regex, and a null replacement removes each
		// match.
		return s.replace(from, to == null ? "" : to);
	}

	/** Splits on the literal spliter; dropEmpty leaves out the empty pieces. */
	public static List<String> getSplitedString(String s, String spliter, boolean dropEmpty) {
		List<String> lst = new ArrayList<>();
		if (s == null) {
			return lst;
		}
		if (isStringEmpty(spliter)) {
			// An empty separator gives the whole string as the only piece.
			lst.add(s);
			return lst;
		}
		int from = 0;
		while (true) {
			// With "," the text "a,,b" gives ["a", "", "b"] and "a," gives ["a", ""]; dropEmpty
			// turns them into ["a", "b"] and ["a"].
			int pos = s.indexOf(spliter, from);
			String piece = pos < 0 ? s.substring(from) : s.substring(from, pos);
			if (!dropEmpty || !piece.isEmpty()) {
				lst.add(piece);
			}
			if (pos < 0) {
				return lst;
			}
			from = pos + spliter.length();
		}
	}

	public static String duplicateChar(char c, int count) {
		// A negative count gives "".
		char[] chars = new char[Math.max(0, count)];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	public static String makeFirstCharUpper(String s) {
		return isStringEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** "name(label)", or the name alone when there is no label. */
	public static String getNameAndLabel(String name, String label) {
		return isStringEmpty(label) ? name : name + "(" + label + ")";
	}

	public static String getLabelOrName(String name, String label) {
		return isStringEmpty(label) ? name : label;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String time2String(long lTime) {
		return time2String(lTime, false);
	}

	/** "yyyy-MM-dd HH:mm:ss", with ".SSS" when withMillis. */
	public static String time2String(long lTime, boolean withMillis) {
		Calendar cal = time2Calendar(lTime);
		// Calendar months start at 0, hence the +1; fields come from the default time zone.
		String s = String.format("%04d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		return withMillis ? s + String.format(".%03d", cal.get(Calendar.MILLISECOND)) : s;
	}

	public static Calendar time2Calendar(long lTime) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(lTime);
		return cal;
	}

	public static String allocUUIDWithUnderline() {
		return UUID.randomUUID().toString().replace('-', '_');
	}

	/** A random number of the given count of decimal digits. */
	public static long randomInt(int digits) {
		if (digits <= 0) {
			return 0;
		}
		// Bounds are [10^(digits-1), 10^digits): 3 gives 100..999 and 1 gives 0..9. From 19 digits
		// on, the upper bound is Long.MAX_VALUE. Above 19, the low bound also casts to
		// Long.MAX_VALUE and nextLong throws IllegalArgumentException.
		long low = digits == 1 ? 0 : (long) Math.pow(10, digits - 1);
		long high = digits >= 19 ? Long.MAX_VALUE : (long) Math.pow(10, digits);
		return ThreadLocalRandom.current().nextLong(low, high);
	}

	private static String size2String(double size, String[] units) {
		int i = 0;
		// Divides by 1024 until below it or at the last unit: 500 gives "500B", 1536 gives
		// "1.50KB", and 2048 TB stays in TB as "2048.00TB".
		while (Math.abs(size) >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return i == 0 ? ((long) size) + units[0] : String.format("%.2f%s", size, units[i]);
	}

	public static String fileSize2String(long size) {
		return size2String(size, new String[] { "B", "KB", "MB", "GB", "TB" });
	}

	public static String memSize2String(long size) {
		return fileSize2String(size);
	}

	/** The size of the Java serialization of o, in bytes; -1 when it cannot be serialized. */
	public static long calcObjectMemSize(Object o) {
		try (java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
				java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bout)) {
			// The size includes the stream header. A non-serialisable object throws
			// NotSerializableException, an IOException, so the result is -1.
			out.writeObject(o);
			out.flush();
			return bout.size();
		} catch (java.io.IOException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------ names and paths

	public static boolean isValidClassName(String s) {
		// isIdentifier accepts a single name only, so "a.B" is false, and keywords such as "class"
		// are refused too.
		return s != null && SourceVersion.isIdentifier(s) && !SourceVersion.isKeyword(s);
	}

	public static boolean isValidFieldName(String s) {
		return isValidClassName(s);
	}

	public static boolean isValidPackage(String s) {
		// The empty package counts as valid; isName accepts dotted names whose parts are not
		// keywords.
		return s != null && (s.isEmpty() || SourceVersion.isName(s));
	}

	public static boolean isValidFileName(String s) {
		if (isStringEmpty(s, true) || s.equals(".") || s.equals("..")) {
			return false;
		}
		for (char c : s.toCharArray()) {
			// Control characters and the characters \ / : * ? " < > | are refused on every
			// platform.
			if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/** "a/b/C" -> "a.b.C" (either separator). */
	public static String classPathToName(String path) {
		return path == null ? null : path.replace('/', '.').replace('\\', '.');
	}

	/** "a.b.C" -> "a/b/C.class". */
	public static String javaClass2FilePath(String className) {
		return className == null ? null : className.replace('.', '/') + ".class";
	}

	/** "a.b.C" -> "C". */
	public static String getClassNameFromFull(String fullName) {
		return fullName == null ? null : fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	/** path relative to root, without a leading separator; path itself when it lies elsewhere. */
	public static String getRelatedPath(String path, String root) {
		if (path == null || root == null) {
			return path;
		}
		String p = new File(path).getAbsolutePath();
		String r = new File(root).getAbsolutePath();
		// A matching prefix must end at a separator, so "/a/bc" does not lie under "/a/b". Trace:
		// path "/a/b/c.txt" with root "/a/b" gives "c.txt".
		if (!p.startsWith(r) || (p.length() > r.length() && !r.endsWith(File.separator)
				&& p.charAt(r.length()) != File.separatorChar)) {
			return path;
		}
		String rel = p.substring(r.length());
		// Strips the separator left over when root did not end with one.
		while (rel.startsWith("/") || rel.startsWith("\\")) {
			rel = rel.substring(1);
		}
		return rel;
	}

	// ------------------------------------------------------------------ files

	public static boolean deleteFile(File f) {
		return f != null && f.delete();
	}

	/** Deletes a file or a folder with all it holds. */
	public static boolean deleteFileFolder(File f) {
		if (f == null || !f.exists()) {
			return false;
		}
		// listFiles gives null on an I/O error, and then only the delete of f is tried. Children
		// go first because a folder must be empty to delete; the result reflects f alone.
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				deleteFileFolder(c);
			}
		}
		return f.delete();
	}

	public static boolean deleteFileFolder(String path) {
		return path != null && deleteFileFolder(new File(path));
	}

	// ------------------------------------------------------------------ arrays and collections

	/** A mutable list of the array's elements. */
	public static <T> List<T> array2List(T[] array) {
		return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
	}

	/** Any array, primitive ones included, as an Object[]; null when o is no array. */
	public static Object[] array2Array(Object o) {
		if (o == null || !o.getClass().isArray()) {
			return null;
		}
		Object[] ret = new Object[Array.getLength(o)];
		for (int i = 0; i < ret.length; i++) {
			// Array.get boxes primitive elements, so int[]{1} gives an Integer.
			ret[i] = Array.get(o, i);
		}
		return ret;
	}

	@SafeVarargs
	public static <T> LinkedList<T> newLinkedList(T... items) {
		return new LinkedList<>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> T[] append(T[] array, T... items) {
		if (items == null || items.length == 0) {
			// With no items, the same array comes back rather than a copy.
			return array;
		}
		// Arrays.copyOf keeps the runtime element type of array, so a String[] stays a String[].
		T[] ret = Arrays.copyOf(array, array.length + items.length);
		System.arraycopy(items, 0, ret, array.length, items.length);
		return ret;
	}

	public static void putMapList(Map map, Object key, Object value) {
		putMapList(map, key, value, false);
	}

	/** Adds value to the list under key; distinct skips a value the list holds already. */
	public static <K, V> void putMapList(Map<K, List<V>> map, K key, V value, boolean distinct) {
		// Locking the map keeps two callers from creating two lists for one key; it covers only
		// writers that lock the same map.
		synchronized (map) {
			List<V> lst = map.computeIfAbsent(key, k -> new ArrayList<>());
			if (!distinct || !lst.contains(value)) {
				lst.add(value);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void putMapSet(Map map, Object key, Object value) {
		synchronized (map) {
			// Under the same lock as putMapList; a LinkedHashSet keeps insertion order and skips
			// repeats.
			Set set = (Set) map.get(key);
			if (set == null) {
				set = new LinkedHashSet<>();
				map.put(key, set);
			}
			set.add(value);
		}
	}

	// ------------------------------------------------------------------ network

	public static String getInetAddress(SocketAddress addr) {
		if (addr instanceof InetSocketAddress) {
			InetSocketAddress a = (InetSocketAddress) addr;
			// An unresolved address has no InetAddress, so its host string is used.
			return a.getAddress() == null ? a.getHostString() : a.getAddress().getHostAddress();
		}
		return addr == null ? null : addr.toString();
	}

	public static int getInetPort(SocketAddress addr) {
		// Gives -1 for any address that is not an InetSocketAddress, null included.
		return addr instanceof InetSocketAddress ? ((InetSocketAddress) addr).getPort() : -1;
	}

	/** A ws:// URI from "host", "host:port/path" or a text that starts with ws:// or wss:// already. */
	public static URI buildWsUri(String text) {
		if (text.startsWith("ws://") || text.startsWith("wss://")) {
			return URI.create(text);
		}
		return URI.create("ws://" + text);
	}

	public static URI buildWsUri(String host, int port) {
		return buildWsUri(host, port, null);
	}

	public static URI buildWsUri(String host, int port, String path) {
		return buildUri("ws://", host, port, path);
	}

	public static URI buildWssUri(String host, int port) {
		return buildUri("wss://", host, port, null);
	}

	private static URI buildUri(String scheme, String host, int port, String path) {
		String h = host.startsWith("ws://") || host.startsWith("wss://") ? host : scheme + host;
		if (h.endsWith("/")) {
			h = h.substring(0, h.length() - 1);
		}
		String p = isStringEmpty(path) ? "" : (path.startsWith("/") ? path : "/" + path);
		return URI.create(h + ":" + port + p);
	}

	// ------------------------------------------------------------------ loaders and charsets

	public static ClassLoader getSystemLoader() {
		return ClassLoader.getSystemClassLoader();
	}

	/** Whether o (or, for a Class or ClassLoader, that itself) belongs to the system class loader. */
	public static boolean isSystemLoader(Object o) {
		ClassLoader ld = o instanceof ClassLoader ? (ClassLoader) o
				: o instanceof Class ? ((Class<?>) o).getClassLoader() : o == null ? null : o.getClass().getClassLoader();
		// A null loader is the bootstrap loader; the system loader's parent counts as system too.
		return ld == null || ld == getSystemLoader() || ld == getSystemLoader().getParent();
	}

	public static Charset getSystemCharset() {
		return Charset.defaultCharset();
	}

	public static String getJavaClassPath() {
		return System.getProperty("java.class.path");
	}
}
