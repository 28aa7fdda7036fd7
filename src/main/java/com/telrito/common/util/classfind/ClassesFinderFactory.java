/*
 * Builds a ClassesFinder from search settings; only the eight-argument create must be implemented.
 */
package com.telrito.common.util.classfind;

public interface ClassesFinderFactory {
	ClassesFinder create(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes, String classpathProperty,
			boolean acceptInterface, boolean acceptAbstract);

	/**
	 * Both default overloads pass false for acceptInterface and acceptAbstract.
	 */
	default ClassesFinder create(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes,
			String classpathProperty) {
		return create(findPackage, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, classpathProperty, false, false);
	}

	default ClassesFinder create(boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes, String classpathProperty) {
		// A null package is passed on unchanged; what null means is left to the implementation.
		return create(null, searchInJars, filterPatterns, baseTypes, excludedBaseTypes, classpathProperty, false, false);
	}
}
