/*
 * Wraps the Eclipse batch compilation unit so that file names are normalised and the package is
 * taken from the file path rather than from the source text.
 */
package com.telrito.common.util.javac;

import com.telrito.ms.tool.CmnUtil;

import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;

public class LvCompileUnit extends CompilationUnit {
	public LvCompileUnit(char[] contents, String fileName, String encoding) {
		this(contents, correctFileName(fileName), encoding, (String) null);
	}

	public LvCompileUnit(char[] contents, String fileName, String encoding, String destinationPath) {
		this(contents, correctFileName(fileName), encoding, destinationPath, false);
	}

	public LvCompileUnit(char[] contents, String fileName, String encoding, String destinationPath, boolean ignoreOptionalProblems) {
		super(contents, correctFileName(fileName), encoding, destinationPath, ignoreOptionalProblems);
	}

	public static String correctFileName(String fileName) {
		// Turns e.g. "\a\b\C" into "a/b/C.java": backslashes become slashes, the suffix is added
		// if missing, and leading slashes are stripped.
		fileName = CmnUtil.replaceAll(fileName, "\\", "/");
		if (!fileName.endsWith(".java"))
			fileName += ".java";
		while (fileName.startsWith("/"))
			fileName = fileName.substring(1);
		return fileName;
	}

	// 重写CompilationUnit的包名获取方法，根据文件名推导包名
	@Override
	public char[][] getPackageName() {
		// Returns null when no main class or no package can be derived from the file name.
		String className = LvJavac.getMainClassFromFileName(new String(this.getFileName()));
		if (className == null)
			return null;
		String pkg = LvJavac.getPackageFromFullClass(className);
		if (pkg  == null)
			return null;
		return LvJavac.string2CompoundChar(pkg, ".");
	}
}
