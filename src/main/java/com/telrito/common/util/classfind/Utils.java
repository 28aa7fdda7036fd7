/*
 * Static helpers that switch between dotted class names and slash-separated resource paths, and
 * that test class modifier bits.
 */
package com.telrito.common.util.classfind;

import java.lang.reflect.Modifier;

public abstract class Utils {
	public static final char PACKAGE_SEPARATOR = '.';

	public static final char PATH_SEPARATOR = '/';

	/**
	 * Prevent instantiation
	 */
	private Utils() {
	}

	/**
	 * Replaces every slash, so "a/b/C" becomes "a.b.C"; a ".class" suffix, if present, stays in
	 * the result.
	 */
	public static String convertResourcePathToClassName(String resourcePath) {
		// The assert runs only when assertions are enabled; otherwise null fails in replace with a
		// NullPointerException.
		assert resourcePath != null : "Resource path must not be null";
		return resourcePath.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
	}

	public static String convertClassNameToResourcePath(String className) {
		assert className != null : "Class name must not be null";
		return className.replace(PACKAGE_SEPARATOR, PATH_SEPARATOR);
	}

	/**
	 * Interfaces also carry the abstract modifier, so this returns true for them too.
	 */
	public static boolean isAbstractClass(Class<?> clazz) {
		return (Modifier.isAbstract(clazz.getModifiers()));
	}

	public static boolean isInterfaceClass(Class<?> clazz) {
		return (Modifier.isInterface(clazz.getModifiers()));
	}

	public static boolean isPublic(Class<?> clazz) {
		return (Modifier.isPublic(clazz.getModifiers()));
	}

	public static boolean isAbstract(int mod) {
		return (Modifier.isAbstract(mod));
	}

	public static boolean isInterface(int mod) {
		return (Modifier.isInterface(mod));
	}

	public static boolean isPublic(int mod) {
		return (Modifier.isPublic(mod));
	}

}
