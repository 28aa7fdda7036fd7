/*
 * Holds the state of one run: per-run input parameters, global parameters, macros, and a map of
 * class bytes keyed by class name. A global parameter whose name starts and ends with @ is
 * mirrored into the macro map whenever it is stored or a global map is installed, and replaceMacro
 * substitutes those tokens in text. clone copies only the input parameters, so a clone shares its
 * globals, macros and class bytes with the original. All methods except putGlobalParams
 * synchronize on the instance.
 */
package com.telrito.common.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行时上下文，用于包装一些运行时相关信息<br>
 * 包括参数信息，过程信息，其它运行信息等<br>
 * 本类设计线程安全。
 * 
 */
public class RuntimeContext implements Serializable {
	private static final long serialVersionUID = 916878682338861522L;

	/**
	 * 宏的标志：@
	 */
	public static final String MACRO_FLAG = "@";

	/**
	 * Input parameters: either a caller's map held by reference (constructor, setParams) or a
	 * TreeMap created by putParam or clone.
	 */
	protected Map<String, Object> m_mapParams = null;
	/**
	 * Global parameters; ConcurrentHashMap cannot hold null values, which is why putGlobalParam
	 * stores a placeholder instead.
	 */
	protected ConcurrentHashMap<String, Object> m_mapGlobalParams = null;
	protected ConcurrentHashMap<String, Object> m_mapGlobalMacro = null;
	protected Map<String, byte[]> m_mapExtClass = null;

	/**
	 * 构造方法。
	 */
	public RuntimeContext() {

	}

	/**
	 * 构造方法。
	 * 
	 * @param mapParams
	 *            参数
	 */
	public RuntimeContext(final Map<String, Object> mapParams) {
		m_mapParams = mapParams;
	}

	/**
	 * 生成新的对象
	 * 
	 * @return 新的对象
	 */
	@Override
	public synchronized Object clone() {
		try {
			// Needs an accessible no-argument constructor on the runtime class; on any failure
			// here or below, the stack trace is printed and null is returned.
			final RuntimeContext o = (RuntimeContext) this.getClass()
					.newInstance();
			if (m_mapParams != null) {
				// 复制参数，全局参数、宏和扩展类则共享
				o.m_mapParams = new TreeMap<String, Object>(m_mapParams);
			}
			// Shared by reference: a global put through the clone is seen by the original, but
			// clearGlobalMacro replaces only one instance's macro field.
			o.m_mapGlobalParams = m_mapGlobalParams;
			o.m_mapGlobalMacro = m_mapGlobalMacro;
			o.m_mapExtClass = m_mapExtClass;
			return o;
		} catch (final Throwable exp) {
			exp.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成新的对象
	 * 
	 * @return 新的对象
	 */
	public synchronized RuntimeContext cloneNew() {
		return (RuntimeContext) clone();
	}

	/**
	 * 获得所有参数
	 * 
	 * @return 全部参数
	 */
	public synchronized Map<String, Object> getParams() {
		return m_mapParams;
	}

	/**
	 * 获得某个参数
	 * 
	 * @param sParamName
	 *            参数名
	 * @return 参数值
	 */
	public synchronized Object getParam(final String sParamName) {
		return m_mapParams == null ? null : m_mapParams.get(sParamName);
	}

	/**
	 * 获得全局参数
	 * 
	 * @param sParamName
	 *            参数名
	 * @return 参数值
	 */
	public synchronized Object getGlobalParam(final String sParamName) {
		final Object o = m_mapGlobalParams == null ? null : m_mapGlobalParams
				.get(sParamName);

		// Values that ToolBasic.isNULL flags are reported as null, so a caller cannot tell them
		// apart from a name that is absent.
		if (ToolBasic.isNULL(o))
			return null;

		return o;
	}

	public synchronized void checkGlobalMacros(Map<String, Object> mapParam) {
		if (mapParam == null)
			return;
		Iterator<String> it = mapParam.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			// Skips keys that are not strings, which a raw map can carry.
			if (!(key instanceof String))
				continue;

			Object value = mapParam.get(key);
			checkGlobalMacro((String) key, value);
		}
	}

	public synchronized void checkGlobalMacro(String sParamName, Object param) {
		// A name counts as a macro only when it both starts and ends with @: "@HOST@" is
		// registered, while "HOST" and "@HOST" are ignored.
		if (sParamName != null && sParamName.startsWith(MACRO_FLAG)
				&& sParamName.endsWith(MACRO_FLAG)) {
			if (m_mapGlobalMacro == null)
				m_mapGlobalMacro = new ConcurrentHashMap<String, Object>();

			m_mapGlobalMacro.put(sParamName, param);
		}
	}

	protected synchronized void clearGlobalMacro() {

		if (m_mapGlobalMacro != null) {
			// Drops the reference instead of clearing the map, so clones that still share the old
			// map keep their macros.
			m_mapGlobalMacro = null;
		}
	}

	public synchronized boolean isMacro(String sParamName) {
		// Takes the bare name and adds the marks, so isMacro("HOST") looks up "@HOST@".
		return m_mapGlobalMacro != null
				&& sParamName != null
				&& m_mapGlobalMacro.containsKey(MACRO_FLAG + sParamName
						+ MACRO_FLAG);
	}

	public synchronized Object getMacro(String sMacroName) {
		Object objReturn = null;
		if (m_mapGlobalMacro != null && sMacroName != null) {
			objReturn = m_mapGlobalMacro.get(MACRO_FLAG + sMacroName
					+ MACRO_FLAG);

		}

		return objReturn;
	}

	public synchronized boolean hasMacro() {
		return m_mapGlobalMacro != null && !m_mapGlobalMacro.isEmpty();
	}

	/**
	 * 将字符串中的宏变量全部替换成对应宏值
	 * 
	 * @param source
	 *            源字符串
	 * @return 替换后的字符串
	 */
	public synchronized String replaceMacro(String source) {
		// Returns the input unchanged when there are no macros, the text is null, or the text
		// contains no @ at all.
		if (!hasMacro() || source == null || source.indexOf(MACRO_FLAG) < 0)
			return source;

		Map<String, Object> macros = getAllGlobalMacro();

		// Each macro token is replaced in turn, in the map's iteration order, with its value's
		// string form; a null value becomes the text null.
		for (Iterator<String> itMacro = macros.keySet().iterator(); itMacro
				.hasNext();) {
			String sMacro = itMacro.next();
			Object value = macros.get(sMacro);
			source = ToolUtilities.replaceAll(source, sMacro, value + "");
		}

		return source;
	}

	public synchronized Map<String, Object> getAllGlobalMacro() {
		return m_mapGlobalMacro;
	}

	/**
	 * 转换所有参数，使用参数和全局参数即（输入参数和环境参数）。
	 * 
	 * @return 所有的参数。
	 */
	public synchronized Map<String, Object> getAllParams() {
		// Builds a fresh sorted copy. Globals are added last, so they win on duplicate names:
		// params {a=1} and globals {a=2,b=3} give {a=2,b=3}.
		Map<String, Object> param = new TreeMap<String, Object>();

		if (m_mapParams != null)
			param.putAll(m_mapParams);

		if (m_mapGlobalParams != null)
			param.putAll(m_mapGlobalParams);

		return param;
	}

	/**
	 * 存入某个参数
	 * 
	 * @param sParamName
	 *            参数名
	 * @param param
	 *            参数值
	 */
	public synchronized void putParam(final String sParamName,
			final Object param) {
		// Created lazily as a TreeMap, so names come back sorted and a null name throws.
		if (m_mapParams == null)
			m_mapParams = new TreeMap<String, Object>();

		m_mapParams.put(sParamName, param);

	}

	/**
	 * 存入某个全局参数
	 * 
	 * @param sParamName
	 *            参数名
	 * @param param
	 *            参数值
	 */
	public synchronized void putGlobalParam(final String sParamName,
			Object param) {

		// ConcurrentHashMap rejects null values, so null is stored as ToolBasic.NULL_OBJECT.
		if (param == null)
			param = ToolBasic.NULL_OBJECT;
		getGlobalParamsForce().put(sParamName, param);

		// Keeps the macro map in step: a name such as "@HOST@" is also registered as a macro.
		checkGlobalMacro(sParamName, param);

	}

	/**
	 * 存入某些全局参数
	 * 
	 * @param params
	 *            参数值
	 */
	public void putGlobalParams(Map<String, Object> params) {
		if (ToolUtilities.isObjectEmpty(params))
			return;
		// This method is not synchronized itself; each entry takes the lock separately, so another
		// thread can see a partly applied batch.
		for (Map.Entry<String, Object> en : params.entrySet()) {
			putGlobalParam(en.getKey(), en.getValue());
		}
	}

	/**
	 * 存入某个全局宏。
	 * 
	 * @param sPureParamName
	 *            宏名
	 * @param param
	 *            宏对应值
	 */
	public synchronized void putGlobalMacro(String sPureParamName, String param) {
		if (sPureParamName == null || sPureParamName.equals(""))
			return;

		// Stores the value under the marked name, e.g. "HOST" becomes "@HOST@" in both the global
		// map and the macro map.
		putGlobalParam(MACRO_FLAG + sPureParamName + MACRO_FLAG, param);
	}

	/**
	 * 存入全局参数，会复制原内容到全局参数中。
	 * 
	 * @param mapParams
	 *            全局参数。
	 */
	public synchronized void addGlobalParams(Map<String, Object> mapParams) {

		if (mapParams == null || mapParams.isEmpty())
			return;

		// Copies entries one by one, with the null placeholder that putGlobalParam applies.
		putGlobalParams(mapParams);
	}

	/**
	 * 存入参数，与外来参数不同，本类只持有map的指针，不会复制原内容。
	 * 
	 * @param inputParams
	 *            参数。
	 */
	public synchronized void setParams(final Map<String, Object> inputParams) {
		m_mapParams = inputParams;
	}

	/**
	 * 全局参数，这些参数保存在内存中。
	 * 
	 * @return 全局参数
	 */
	public synchronized Map<String, Object> getGlobalParams() {
		return m_mapGlobalParams;
	}

	/**
	 * 获得全局参数，不存在时创建。
	 * 
	 * @return 全局参数
	 */
	protected synchronized Map<String, Object> getGlobalParamsForce() {
		if (m_mapGlobalParams == null) {
			m_mapGlobalParams = new ConcurrentHashMap<String, Object>();
		}

		return m_mapGlobalParams;

	}

	/**
	 * 全局参数，这些参数保存在内存中。
	 * 
	 * @param globalParams
	 *            全局参数
	 */
	public synchronized void setGlobalParams(
			final Map<String, Object> globalParams) {
		// Macros are cleared first and rebuilt from the resulting global map below, so macros from
		// a replaced map don't linger.
		clearGlobalMacro();

		// 已是ConcurrentHashMap时直接持有，否则逐个存入
		if (globalParams instanceof ConcurrentHashMap) {
			// Adopted by reference, so later changes by the caller show up here; in the other
			// branch, entries are merged into any existing global map and its old entries remain.
			m_mapGlobalParams = (ConcurrentHashMap<String, Object>) globalParams;
		} else {
			putGlobalParams(globalParams);
		}

		checkGlobalMacros(m_mapGlobalParams);

	}

	public synchronized boolean hasInputParams() {
		return m_mapParams != null && !m_mapParams.isEmpty();
	}

	public synchronized boolean containParam(String sParam) {
		return m_mapParams != null && m_mapParams.containsKey(sParam);
	}

	public synchronized boolean hasGlobalParams() {
		return m_mapGlobalParams != null && !m_mapGlobalParams.isEmpty();
	}

	public synchronized boolean containGlobalParam(String sParam) {
		return m_mapGlobalParams != null && m_mapGlobalParams.containsKey(sParam);
	}

	public synchronized Map<String, byte[]> getMapExtClass() {
		return m_mapExtClass;
	}

	public synchronized void setMapExtClass(Map<String, byte[]> mapExtClass) {
		m_mapExtClass = mapExtClass;
	}

	/**
	 * Class bytes are kept by full class name; a clone made after this map exists shares it.
	 */
	public synchronized void putExtendClass(String fullClassName, byte[] classBin) {
		if (m_mapExtClass == null)
			m_mapExtClass = new TreeMap<String, byte[]>();

		m_mapExtClass.put(fullClassName, classBin);
	}

}
