/*
 * Keeps a two-way index of import relations: _mapImport maps a class to the names it imports, and
 * _mapImportedBy maps an imported name back to its importers. addClassImports and removeClass both
 * go through saveImportRelation, which clears the old relations from both maps before adding the
 * new ones. getAllAffectedClass walks the reverse map to collect every class that depends on a
 * changed one.
 */
package com.telrito.common.util.javac;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jdt.internal.compiler.ast.ImportReference;

public class ImportRelationCache implements Serializable {
	private static final long serialVersionUID = 8804275709187071814L;
	Map<String, Set<String>> _mapImport = new TreeMap<>();
	Map<String, Set<String>> _mapImportedBy = new TreeMap<>();

	public void addImport(String srcClass, String importClass) {
		Set<String> im = _mapImport.get(srcClass);
		if (im == null) {
			im = new TreeSet<String>();
			_mapImport.put(srcClass, im);
		}
		im.add(importClass);

		Set<String> imBy = _mapImportedBy.get(importClass);
		if (imBy == null) {
			imBy = new TreeSet<String>();
			_mapImportedBy.put(importClass, imBy);
		}
		imBy.add(srcClass);
	}

	public Set<String> getImport(String srcClass) {
		return _mapImport.get(srcClass);
	}

	public void removeClass(String srcClass) {
		saveImportRelation(srcClass, null);
	}

	// 添加源码中直接import的关系
	public void addClassImports(String srcClass, ImportReference[] imports) {
		// Each entry is the string form of an ImportReference, and a null array leaves the class
		// with no relations.
		Set<String> set = new TreeSet<>();
		if (imports == null) {
			saveImportRelation(srcClass, set);
			return;
		}
		for (ImportReference im : imports) {
			set.add("" + im);
		}

		saveImportRelation(srcClass, set);
	}

	public static String getPackageName(String className) {
		String s = LvJavac.getPackageFromFullClass(className);
		// Lookup key for wildcard imports: the package from LvJavac.getPackageFromFullClass
		// followed by ".*".
		return s + ".*";
	}

	// 用新的import集合替换类原有的Import关联关系
	public void saveImportRelation(String srcCLass, Set<String> newImport) {
		Set<String> setIm = _mapImport.get(srcCLass);
		if (setIm != null) {
			// 将原来类import 的类从importBy中删除
			for (String im : setIm) {
				Set<String> setImBy = _mapImportedBy.get(im);
				if (setImBy != null) {
					setImBy.remove(srcCLass);
					if (setImBy.isEmpty()) {
						_mapImportedBy.remove(im);
					}
				}
			}
		}

		// An empty newImport therefore leaves no entry for the class, the same as null.
		_mapImport.remove(srcCLass);

		if (newImport != null) {
			for (String newIm : newImport) {
				addImport(srcCLass, newIm);
			}
		}

	}

	public void importOther(ImportRelationCache other) {
		// For keys present in both caches, putAll replaces the whole set instead of merging, and
		// the set objects end up shared with other.
		this._mapImport.putAll(other._mapImport);
		this._mapImportedBy.putAll(other._mapImportedBy);
	}

	public Set<String> getAffectedClass(String className) {
		Set<String> setImBy = _mapImportedBy.get(className);
		// Both the exact class name and its package wildcard key are checked; the result is null
		// when neither has importers.
		Set<String> setImBy2 = _mapImportedBy.get(ImportRelationCache.getPackageName(className));
		if (setImBy == null && setImBy2 == null)
			return null;
		Set<String> setRet = new TreeSet<>();

		if (setImBy != null) {
			setRet.addAll(setImBy);
		}
		if (setImBy2 != null) {
			setRet.addAll(setImBy2);
		}
		return setRet;
	}

	public void getAllAffectedClass(String srcClass, Set<String> affected) {
		// Adding srcClass before recursing stops cycles: if A and B import each other, the walk
		// from A reaches B, finds A already present and stops. If C imports B and B imports A,
		// starting at A gives {A, B, C}.
		affected.add(srcClass);

		Set<String> setBy = this.getAffectedClass(srcClass);
		if (setBy == null) {
			return;
		}
		for (String imBy : setBy) {
			if (affected.contains(imBy))
				continue;
			this.getAllAffectedClass(imBy, affected);
		}

		affected.addAll(setBy);
	}

}
