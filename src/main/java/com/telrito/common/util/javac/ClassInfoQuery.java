/*
 * Declares lookups over loaded classes: listing all class names, fuzzy search by simple name,
 * exact search by full name, and class loading.
 */
package com.telrito.common.util.javac;

import java.util.List;
import java.util.Set;

public interface ClassInfoQuery {
	/** 获取系统加载的全部类名 */
	public Set<String> getAllClass();

	/** Do fuzzy search */
	public List<ClassNameInfo> searchClass(String simpleName);

	/** Do accurate search */
	public List<ClassNameInfo> getClass(String fullName);

	public Class loadClass(String name) throws ClassNotFoundException;

	/** 获取一个可用的ClassLoader */
	public ClassLoader getValidClassLoader();

}
