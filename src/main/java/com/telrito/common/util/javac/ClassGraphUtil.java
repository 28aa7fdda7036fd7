/*
 * Finds classes with ClassGraph, either through one cached scan of this class's own class loader
 * or through a fresh scan for each subclass query. The cached ScanResult is shared static state,
 * guarded by the synchronized getSystemResult and resetSysResult. Reset closes the result, so the
 * next get scans again. searchSubClass scans with an optional package filter and optional class
 * loaders, then collects each implementor or subclass with its classpath location. It closes its
 * own scan before returning.
 */
package com.telrito.common.util.javac;

import cmn.util.Nulls;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.util.HashMap;
import java.util.Map;

public class ClassGraphUtil {
	/**
	 * Null until the first getSystemResult call and again after resetSysResult; volatile, so a
	 * read outside the lock sees the latest value.
	 */
	static volatile ScanResult _sysResult=null;

	/** 扫描本类的ClassLoader中的类信息，结果会被缓存 */
	public static synchronized ScanResult getSystemResult() {
		if (_sysResult == null) {
			ClassGraph graph = new ClassGraph()
					.enableClassInfo()
					.overrideClassLoaders(ClassGraphUtil.class.getClassLoader())
					.disableRuntimeInvisibleAnnotations();
			_sysResult = graph.scan();
		}
		return _sysResult;
	}

	public static synchronized void resetSysResult() {
		if (_sysResult != null)
			_sysResult.close();
		_sysResult = null;
	}

	/** 查询一个类的所有子类名 */
	public static Map<String, ClassNameInfo> searchSubClass(Class superClass, String pkgFilter, ClassLoader... classLoaders) {
		return searchSubClass(superClass.getName(), superClass.isInterface(), pkgFilter, classLoaders);
	}

	/** 查询一个类的所有子类名 */
	public static Map<String, ClassNameInfo> searchSubClass(String superClass, boolean isInterface, String pkgFilter, ClassLoader... classLoaders) {
		ClassGraph graph = new ClassGraph()
				.enableClassInfo()
				.disableRuntimeInvisibleAnnotations();

		if (Nulls.isNotEmpty(pkgFilter))
			graph.whitelistPackages(pkgFilter);

		if (Nulls.isNotEmpty(classLoaders))
			graph.overrideClassLoaders(classLoaders);

		ScanResult scanResult = graph.scan();
		try {
			Map<String, ClassNameInfo> mapRet = new HashMap<>();
			// Interfaces need getClassesImplementing, because getSubclasses follows class
			// inheritance only.
			ClassInfoList classesImplementing = isInterface ? scanResult.getClassesImplementing(superClass)
					: scanResult.getSubclasses(superClass);
			for (ClassInfo subclassInfo : classesImplementing) {
				String path = null;
				try {
					// Prefers the jar or directory file of the classpath element, falls back to
					// the URL path, and leaves path null if both lookups throw.
					path = subclassInfo.getClasspathElementFile().getAbsolutePath();
				} catch (Throwable err) {
					try {
						path = subclassInfo.getClasspathElementURL().getFile();
					} catch (Throwable e) {
						// ignore this
					}
				}
				// Keyed by full class name, so two hits with the same name keep only the last one
				// seen.
				mapRet.put(subclassInfo.getName(),
						new ClassNameInfo(subclassInfo.getSimpleName(), subclassInfo.getName(), path));
			}
			scanResult.isClosed();
			return mapRet;
		} finally {
			// Runs on every exit path, including exceptions, and prints a line to stderr for each
			// close call.
			while (!scanResult.isClosed()) {
				scanResult.close();
				System.err.println("Close class graph");
			}
		}
	}

}
