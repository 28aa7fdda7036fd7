/*
 * Class loader that defines classes from raw bytecode and returns the most recent definition for a
 * name. addClassByte defines the bytes and records the result in a map keyed by the plain name.
 * findClass checks that map first and only then falls back to the URLClassLoader lookup, and a
 * lock guards the map between the two. main compiles two versions of one class with LvJavac and
 * registers both under the same name.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;

public class DynamicClassLoader extends URLClassLoader {

	public DynamicClassLoader() {
		// With no URLs, the inherited findClass fallback finds nothing and throws
		// ClassNotFoundException, so only classes added through addClassByte are found here.
		super(new URL[0]);

	}

	ReentrantLock _lock = new ReentrantLock();
	Map<String, Class> _mapByte = new HashMap<>();

	public void addClassByte(String name, byte[] bb) {
		// The name passed to defineClass carries a suffix from ToolUtilities.randomInt(3), but the
		// map key stays the plain name, so a second call with the same name replaces the earlier
		// entry.
		Class cls = super.defineClass(name + ToolUtilities.randomInt(3), bb, 0, bb.length);
		_lock.lock();
		try {
			_mapByte.put(name, cls);
		} finally {
			_lock.unlock();
		}
	}

	@Override
	protected Class findClass(String className) throws ClassNotFoundException {
		Class clazz;
		_lock.lock();
		try {
			clazz = _mapByte.get(className);
			if (clazz != null) {
				return clazz;
			}
			return super.findClass(className);
		} finally {
			_lock.unlock();
		}

	}

	public static void main(String[] args) throws Exception {
		String code = "public class test{}";
		String className = "test";

		CompilationUnit u = new CompilationUnit(code.toCharArray(), "test.java", "UTF-8");
		LvJavac c = new LvJavac();
		LvJavac.LvCompileResult rs = c.compile(new ICompilationUnit[] { u });
		CompilationResult bin = rs.getOneResult();

		DynamicClassLoader loader = new DynamicClassLoader();
		loader.addClassByte(className, LvJavac.saveClassFile(bin.getClassFiles()[0], className));

		loader.loadClass(className);

		code = "public class test{String f;}";
		u = new CompilationUnit(code.toCharArray(), "test.java", "UTF-8");
		c = new LvJavac();
		rs = c.compile(new ICompilationUnit[] { u });
		bin = rs.getOneResult();

		loader.addClassByte(className, LvJavac.saveClassFile(bin.getClassFiles()[0], className));
		loader.loadClass(className);

	}

}
