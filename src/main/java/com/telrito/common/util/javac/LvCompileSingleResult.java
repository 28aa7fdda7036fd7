/*
 * Collects the outcome of compiling Java sources with the Eclipse compiler, grouped by main class.
 * For each main class it keeps the problems reported and the names of the class files produced. It
 * also holds an import relation cache, the generated bytecode and a list of resource files.
 * addResult clears a main class's entries and refills them from one CompilationResult, so results
 * for the same source replace earlier ones instead of adding to them. The problem map, the child
 * class map and both import maps can be written to a dom4j element tree and rebuilt from it; the
 * bytecode and resource lists are not part of that XML.
 */
package com.telrito.common.util.javac;

import cmn.util.Nulls;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;

public class LvCompileSingleResult {
	// 所有的编译问题，描述結構： key:全路径类名，value:问题信息
	Map<String, List<LvProblem>> _problems = new TreeMap<>();
	// 所有的子类，主类对内部类的索引，描述結構： key:类名，value:子类名称列表
	Map<String, Set<String>> _childClass = new TreeMap<>();
	// 所有的import依赖关系索引
	ImportRelationCache _impCache = new ImportRelationCache();
	// 本次编译结果，描述結構：key：类名，value：类的二进制字节码
	Map<String, byte[]> _byteMap;
	// 其它资源文件列表
	List<String> _lstResFiles;

	/**
	 * Returns null, not an empty set, when no children are recorded for the class.
	 */
	public Set<String> getChildClass(String fullClass) {
		return _childClass.get(fullClass);
	}

	protected void addOneProblem(String fullClass, LvProblem prob) {
		// Creates the list on the first problem for a class; problems keep the order in which they
		// are added.
		List<LvProblem> lst = _problems.get(fullClass);
		if (lst == null) {
			lst = new ArrayList<LvProblem>();
			_problems.put(fullClass, lst);
		}
		lst.add(prob);

	}

	public void addSubClass(String mainClass, String subClass) {
		// Children are kept in a TreeSet, so adding the same name twice stores it once and names
		// come back sorted.
		Set<String> lst = _childClass.get(mainClass);
		if (lst == null) {
			lst = new TreeSet<String>();
			_childClass.put(mainClass, lst);
		}
		lst.add(subClass);
	}

	// 清空编译结果（问题和类关系映射）
	public void clear() {
		// The import cache, byte map and resource list are left untouched.
		_childClass.clear();
		_problems.clear();
	}

	public void addResults(Collection<CompilationResult> rss) {
		for (CompilationResult rs : rss)
			addResult(rs);
	}

	public void addResult(CompilationResult rs) {
		String sFullClass = LvJavac.getMainClassFromFileName(new String(rs.fileName));
		// Removing the old entries first makes a recompile of the same source replace its earlier
		// problems and child classes instead of appending to them.
		removeClass(sFullClass);
		CategorizedProblem[] probs = rs.getAllProblems();
		if (probs != null) {
			for (CategorizedProblem prob : probs) {
				addOneProblem(sFullClass, new LvProblem(prob));
			}
		}

		ClassFile[] classFiles = rs.getClassFiles();
		// Every class file of the unit is recorded as a child of the main class, including the
		// file for the main type itself.
		for (int i = 0; i < classFiles.length; i++) {
			ClassFile classFile = classFiles[i];
			char[][] compoundName = classFile.getCompoundName();
			String className = "";
			String sep = "";
			// Joins the name segments with dots, e.g. {"a","b","C"} becomes "a.b.C"; the separator
			// is empty before the first segment, so no leading dot appears.
			for (int j = 0; j < compoundName.length; j++) {
				className = className + sep;
				className = className + new String(compoundName[j]);
				sep = ".";
			}
			addSubClass(sFullClass, className);
		}
	}

	public void removeClass(String fullClass) {
		_problems.remove(fullClass);
		_childClass.remove(fullClass);
	}

	public Map<String, byte[]> getByteMap() {
		return _byteMap;
	}

	public void setByteMap(Map<String, byte[]> byteMap) {
		_byteMap = byteMap;
	}

	public List<String> getListResFiles() {
		return _lstResFiles;
	}

	public void setListResFiles(List<String> lstResFiles) {
		_lstResFiles = lstResFiles;
	}

	/**
	 * Returns the live map, so changes made by a caller alter this result.
	 */
	public Map<String, List<LvProblem>> getAllProblems() {
		return _problems;
	}

	public Map<String, List<LvProblem>> getErrors() {
		// Builds a new map that holds only problems whose isError is true; classes that have only
		// warnings are absent from it.
		Map<String, List<LvProblem>> mapErr = new HashMap<>();
		for (Map.Entry<String, List<LvProblem>> ent : _problems.entrySet()) {
			for (LvProblem prob : Nulls.get(ent.getValue())) {
				if (prob.isError())
					ToolBasic.putMapList(mapErr, ent.getKey(), prob);
			}
		}
		return mapErr;
	}

	public boolean hasErrors() {
		Map<String, List<LvProblem>> mapErr = new HashMap<>();
		// Returns at the first error found instead of collecting them all as getErrors does.
		for (Map.Entry<String, List<LvProblem>> ent : _problems.entrySet()) {
			for (LvProblem prob : Nulls.get(ent.getValue())) {
				if (prob.isError())
					return true;
			}
		}
		return false;
	}

	public List<LvProblem> getProblems(String className) {
		return _problems.get(className);
	}

	public ImportRelationCache getImportCache() {
		return _impCache;
	}

	public void setImportCache(ImportRelationCache _impCache) {
		this._impCache = _impCache;
	}

	/**
	 * The byte map and resource file list are not written, so after a round trip through fromXml
	 * they are null.
	 */
	public static Element toXml(LvCompileSingleResult result) {
		DocumentFactory doc = DocumentFactory.getInstance();
		Element eleRoot = doc.createElement("root");
		// <problem_list>
		eleRoot.add(LvCompileSingleResult.problemTreeToXml("problem_list", result._problems));
		// <child_class>
		eleRoot.add(LvCompileSingleResult.stringTreeToXml("child_class", result._childClass));
		// <import_cache>
		eleRoot.add(LvCompileSingleResult.stringTreeToXml("import_cache", result._impCache._mapImport));
		// <importBy_cache>
		eleRoot.add(LvCompileSingleResult.stringTreeToXml("importBy_cache", result._impCache._mapImportedBy));
		return eleRoot;
	}

	public static LvCompileSingleResult fromXml(Element eleRoot) {
		// A missing child element gives an empty map, because both FromXml helpers return an empty
		// TreeMap for null input.
		LvCompileSingleResult result = new LvCompileSingleResult();
		// <problem_list>
		result._problems = LvCompileSingleResult.problemTreeFromXml(eleRoot.element("problem_list"));
		// <child_class>
		result._childClass = LvCompileSingleResult.stringTreeFromXml(eleRoot.element("child_class"));
		// <import_cache>
		result._impCache._mapImport = LvCompileSingleResult.stringTreeFromXml(eleRoot.element("import_cache"));
		// <importBy_cache>
		result._impCache._mapImportedBy = LvCompileSingleResult.stringTreeFromXml(eleRoot.element("importBy_cache"));
		return result;
	}

	/**
	 * Each key becomes an item element with a key attribute and one value child per set member; a
	 * null set gives an item with no values.
	 */
	public static Element stringTreeToXml(String eleName, Map<String, Set<String>> stringTree) {
		DocumentFactory doc = DocumentFactory.getInstance();
		Element eleTree = doc.createElement(eleName);
		if (stringTree != null) {
			for (Map.Entry<String, Set<String>> entry : stringTree.entrySet()) {
				Element eleItem = doc.createElement("item");
				eleItem.setAttributeValue("key", entry.getKey());
				if (entry.getValue() != null) {
					for (String v : entry.getValue()) {
						Element eleValue = doc.createElement("value");
						eleValue.setText(v);
						eleItem.add(eleValue);
					}
				}
				eleTree.add(eleItem);
			}
		}
		return eleTree;
	}

	public static Map<String, Set<String>> stringTreeFromXml(Element eleTree) {
		Map<String, Set<String>> map = new TreeMap<String, Set<String>>();
		if (eleTree == null)
			return map;
		List eleItems = eleTree.elements("item");
		if (eleItems != null) {
			for (Object o : eleItems) {
				Element ele = (Element) o;
				// The key attribute is dereferenced directly, so every item element needs one.
				String sKey = ele.attribute("key").getStringValue();
				Set<String> setS = new TreeSet<>();
				List eleValues = ele.elements("value");
				if (eleValues != null) {
					for (Object oo : eleValues) {
						Element eleValue = (Element) oo;
						setS.add(eleValue.getText());
					}
				}
				// Keys whose value set is empty are dropped, so an item written without values
				// does not come back after a round trip.
				if (!ToolUtilities.isObjectEmpty(setS))
					map.put(sKey, setS);
			}
		}
		return map;
	}

	/**
	 * Builds one block per class, e.g. key a.B with two problems gives "|== a.B ==|", then each
	 * problem on its own line indented by two spaces, then a newline; entries with empty lists are
	 * skipped.
	 */
	public static String problemTreeToString(Map<String, List<LvProblem>> mapProbs) {
		StringBuffer sb = new StringBuffer();
		if (mapProbs != null) {
			for (Map.Entry<String, List<LvProblem>> entry : mapProbs.entrySet()) {
				if (CmnUtil.isObjectEmpty(entry.getValue()))
					continue;
				sb.append("|== ").append(entry.getKey()).append(" ==|");
				for (LvProblem prob : entry.getValue()) {
					sb.append("\n  ").append(prob.toString());
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	public static Element problemTreeToXml(String eleName, Map<String, List<LvProblem>> mapProbs) {
		DocumentFactory doc = DocumentFactory.getInstance();
		Element eleTree = doc.createElement(eleName);
		if (mapProbs != null) {
			for (Map.Entry<String, List<LvProblem>> entry : mapProbs.entrySet()) {
				Element eleItem = doc.createElement("item");
				eleItem.setAttributeValue("key", entry.getKey());
				if (entry.getValue() != null) {
					for (LvProblem prob : entry.getValue()) {
						eleItem.add(LvProblem.toXml(prob));
					}
				}
				eleTree.add(eleItem);
			}
		}
		return eleTree;
	}

	public static Map<String, List<LvProblem>> problemTreeFromXml(Element eleTree) {
		Map<String, List<LvProblem>> map = new TreeMap<String, List<LvProblem>>();
		if (eleTree == null)
			return map;
		List eleItems = eleTree.elements("item");
		if (eleItems != null) {
			for (Object o : eleItems) {
				Element ele = (Element) o;
				String sKey = ele.attribute("key").getStringValue();
				List<LvProblem> lstProbs = new ArrayList<>();
				// Every child element of an item is read as a problem, matching problemTreeToXml,
				// which adds only LvProblem.toXml elements there.
				List eleValues = ele.elements();
				if (eleValues != null) {
					for (Object oo : eleValues) {
						Element eleValue = (Element) oo;
						lstProbs.add(LvProblem.fromXml(eleValue));
					}
				}
				// As in stringTreeFromXml, keys left without problems are not put in the map.
				if (!ToolUtilities.isObjectEmpty(lstProbs))
					map.put(sKey, lstProbs);
			}
		}
		return map;
	}
}
