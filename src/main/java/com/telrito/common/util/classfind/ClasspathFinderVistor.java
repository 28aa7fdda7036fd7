package com.telrito.common.util.classfind;

import java.util.regex.Pattern;

/**
 * Accepts the classes of one package (and its subpackages) whose names match one of the filter
 * patterns (regular expressions; none means all), that are assignable to one of the base types
 * (none means all, the base type itself excluded) and to none of the excluded base types.
 */
public class ClasspathFinderVistor implements ClassFinderVistor {

	private final String findPackage;
	private final boolean searchInJars;
	private final Pattern[] patterns;
	private final Class<?>[] baseTypes;
	private final Class<?>[] excludedBaseTypes;
	private final boolean acceptInterface;
	private final boolean acceptAbstract;

	public ClasspathFinderVistor(String findPackage, boolean searchInJars, String[] filterPatterns, Class<?>[] baseTypes, Class<?>[] excludedBaseTypes,
			boolean acceptInterface, boolean acceptAbstract) {
		this.findPackage = findPackage == null || findPackage.trim().isEmpty() ? null : findPackage.trim();
		this.searchInJars = searchInJars;
		if (filterPatterns != null) {
			this.patterns = new Pattern[filterPatterns.length];
			for (int i = 0; i < filterPatterns.length; i++) {
				this.patterns[i] = Pattern.compile(filterPatterns[i]);
			}
		} else {
			this.patterns = null;
		}
		this.baseTypes = baseTypes;
		this.excludedBaseTypes = excludedBaseTypes;
		this.acceptInterface = acceptInterface;
		this.acceptAbstract = acceptAbstract;
	}

	/**
	 * The package searched, null for all.
	 */
	public String getFindPackage() {
		return findPackage;
	}

	@Override
	public boolean acceptClass(Class<?> clazz) {
		if (Utils.isInterfaceClass(clazz)) {
			if (!acceptInterface)
				return false;
		} else if (Utils.isAbstractClass(clazz) && !acceptAbstract) {
			return false;
		}
		if (baseTypes != null && baseTypes.length > 0) {
			boolean found = false;
			for (Class<?> base : baseTypes) {
				if (base != null && base != clazz && base.isAssignableFrom(clazz)) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		if (excludedBaseTypes != null) {
			for (Class<?> ex : excludedBaseTypes) {
				if (ex != null && ex.isAssignableFrom(clazz))
					return false;
			}
		}
		return true;
	}

	@Override
	public boolean acceptClassName(String className) {
		if (findPackage != null && !className.startsWith(findPackage + Utils.PACKAGE_SEPARATOR))
			return false;
		if (patterns == null || patterns.length == 0)
			return true;
		for (Pattern p : patterns) {
			if (p.matcher(className).matches())
				return true;
		}
		return false;
	}

	@Override
	public boolean acceptInnerClass() {
		return true;
	}

	@Override
	public boolean searchInJars() {
		return searchInJars;
	}

	@Override
	public boolean acceptInterface() {
		return acceptInterface;
	}

	@Override
	public boolean acceptAbstract() {
		return acceptAbstract;
	}
}
