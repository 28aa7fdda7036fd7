/*
 * Caches each class's field list from ToolUtilities.getAllField, evicting least-recently-used
 * entries once more than maxCapacity classes are held.
 */
package com.telrito.common.util;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 为了避免每次获取类的字段信息都要进行反射而为提供的类字段LRU缓冲
 *
 */
public class FieldsCache {
	public int maxCapacity = 100;
	/**
	 * With access order, each get moves its entry to the end, so the iterator's first key is
	 * always the least recently used.
	 */
	private LinkedHashMap<Class, List<Field>> _cache = new LinkedHashMap<Class, List<Field>>(maxCapacity * 2, 0.75f, true);

	public synchronized List<Field> getFields(Class cls) {
		List<Field> lst = _cache.get(cls);
		if (lst != null) {
			return lst;
		}
		lst = getClassField(cls);
		_cache.put(cls, lst);
		while (_cache.size() > maxCapacity) {
			// 移除最久未访问的条目
			_cache.remove(_cache.keySet().iterator().next());
		}
		return lst;
	}

	public List<Field> getClassField(Class cls) {
		return ToolUtilities.getAllField(cls, true);
	}
}
