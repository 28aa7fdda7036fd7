/*
 * Builds one ClassGraph scan from the visitor's settings and the optional class path property,
 * then walks every scanned class through the visitor. Name, inner-class and interface/abstract
 * checks run on scan metadata, so a rejected class is never loaded; a loaded class must still pass
 * acceptClass.
 */
package com.telrito.common.util.classfind;

import java.util.ArrayList;
import java.util.List;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

/**
 * Finds classes on the class path (the class path named by a system property, or the class
 * loaders' class path when none is given) and keeps those the visitor accepts.
 */
public class ClasspathClassesFinder implements ClassesFinder {

	private final ClassFinderVistor visitor;
	private final String classpathProperty;

	public ClasspathClassesFinder(ClassFinderVistor visitor, String classpathProperty) {
		this.visitor = visitor;
		this.classpathProperty = classpathProperty;
	}

	@Override
	public List<Class<?>> find() {
		ClassGraph graph = new ClassGraph().enableClassInfo().ignoreClassVisibility();
		// Only a ClasspathFinderVistor can narrow the scan to a package.
		if (visitor instanceof ClasspathFinderVistor && ((ClasspathFinderVistor) visitor).getFindPackage() != null)
			graph.acceptPackages(((ClasspathFinderVistor) visitor).getFindPackage());
		if (!visitor.searchInJars())
			graph.disableJarScanning();
		// Read on each call; when unset, the class loaders' class path is scanned.
		if (classpathProperty != null && System.getProperty(classpathProperty) != null)
			graph.overrideClasspath(System.getProperty(classpathProperty));

		List<Class<?>> ret = new ArrayList<>();
		try (ScanResult result = graph.scan()) {
			for (ClassInfo info : result.getAllClasses()) {
				if (!visitor.acceptClassName(info.getName()))
					continue;
				if (info.isInnerClass() && !visitor.acceptInnerClass())
					continue;
				if (info.isInterface() ? !visitor.acceptInterface() : (info.isAbstract() && !visitor.acceptAbstract()))
					continue;
				// true ignores load failures, giving null, which the check below skips.
				Class<?> cls = info.loadClass(true);
				if (cls != null && visitor.acceptClass(cls))
					ret.add(cls);
			}
		}
		return ret;
	}
}
