/*
 * Implements the finder factory by packing every selection setting into a ClasspathFinderVistor
 * and handing that filter, with the classpath property, to a ClasspathClassesFinder. The static
 * createClassesFinder overloads each fill in defaults and chain, directly or through another
 * overload, into the eight-argument form. When left out, the package is null, searchInJars is
 * true, the classpath property is null, and acceptInterface and acceptAbstract are false. Filter
 * patterns and excluded types are null where an overload drops them. The factory keeps no fields,
 * so each call is independent.
 */
package com.telrito.common.util.classfind;

public class ClasspathFinderFactory implements ClassesFinderFactory {

	public ClasspathFinderFactory() {
	}

	@Override
	public ClassesFinder create(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes,
			String classpathProperty, boolean acceptInterface, boolean acceptAbstract) {
		// The filter carries the package, jar, pattern, type and interface/abstract settings; the
		// finder itself receives only the classpath property.
		ClassFinderVistor tester = new ClasspathFinderVistor(findPackage, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, acceptInterface, acceptAbstract);
		return new ClasspathClassesFinder(tester, classpathProperty);
	}

	public static ClassesFinder createClassesFinder(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes,
			String classpathProperty, boolean acceptInterface, boolean acceptAbstract) {
		// A new factory per call is enough because create reads only its arguments.
		return new ClasspathFinderFactory().create(findPackage, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, classpathProperty, acceptInterface, acceptAbstract);
	}

	public static ClassesFinder createClassesFinder(boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes, String classpathProperty,
			boolean acceptInterface, boolean acceptAbstract) {
		return createClassesFinder(null, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, classpathProperty, acceptInterface, acceptAbstract);
	}

	public static ClassesFinder createClassesFinder(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes,
			boolean acceptInterface, boolean acceptAbstract) {
		return createClassesFinder(findPackage, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, null, acceptInterface, acceptAbstract);
	}

	public static ClassesFinder createClassesFinder(boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes, boolean acceptInterface,
			boolean acceptAbstract) {
		return createClassesFinder(null, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, null, acceptInterface, acceptAbstract);
	}

	public static ClassesFinder createClassesFinder(String findPackage, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes, boolean acceptInterface,
			boolean acceptAbstract) {
		// Overloads without a searchInJars argument default it to true.
		return createClassesFinder(findPackage, true, filterPatterns, baseTypes, excludedBaseTypes, null, acceptInterface, acceptAbstract);
	}

	public static ClassesFinder createClassesFinder(String findPackage, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes) {
		return createClassesFinder(findPackage, true, filterPatterns, baseTypes, excludedBaseTypes, null, false, false);
	}

	public static ClassesFinder createClassesFinder(boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes) {
		return createClassesFinder(searchInJars, filterPatterns, baseTypes, excludedBaseTypes, null, false, false);
	}

	public static ClassesFinder createClassesFinder(String findPackage, String[] filterPatterns, Class<?> baseTypes, Class<?>[] excludedBaseTypes) {
		// A single base type is wrapped in a one-element array, so passing null yields an array
		// holding null rather than a null array.
		return createClassesFinder(findPackage, filterPatterns, new Class<?>[] { baseTypes }, excludedBaseTypes);
	}

	public static ClassesFinder createClassesFinder(String[] filterPatterns, Class<?> baseTypes, Class<?>[] excludedBaseTypes) {
		return createClassesFinder(true, filterPatterns, new Class<?>[] { baseTypes }, excludedBaseTypes);
	}

	public static ClassesFinder createClassesFinder(String findPackage, String[] filterPatterns, Class<?> baseTypes) {
		return createClassesFinder(findPackage, filterPatterns, new Class<?>[] { baseTypes }, null);
	}

	public static ClassesFinder createClassesFinder(String[] filterPatterns, Class<?> baseTypes) {
		return createClassesFinder(true, filterPatterns, new Class<?>[] { baseTypes }, null);
	}

	/**
	 * With varargs, calling with no types gives an empty array, while an explicit null array is
	 * passed through as null.
	 */
	public static ClassesFinder createClassesFinder(String findPackage, Class<?>... baseTypes) {
		return createClassesFinder(findPackage, null, baseTypes, null);
	}

	/**
	 * Searches jars with no package, filter patterns or excluded types, and with acceptInterface
	 * and acceptAbstract false.
	 */
	public static ClassesFinder createClassesFinder(Class<?>... baseTypes) {
		return createClassesFinder(true, null, baseTypes, null);
	}

}
