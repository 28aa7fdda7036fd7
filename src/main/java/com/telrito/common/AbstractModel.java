/*
 * Holds a record's fields as a key-sorted map from string names to arbitrary values, with typed
 * getters that convert or cast the stored object on read. Writes go through setValue, which
 * reports whether anything changed, and the bulk setter and the merge reuse it per entry.
 * getValueMap and getValues hand out a copy in which nested models, collections and maps are
 * recursively turned into plain TreeMaps and ArrayLists, while toString, equals, hashCode and
 * clone read the live map directly. Equality and hashing treat a key holding null the same as an
 * absent key.
 */
package com.telrito.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

// 基类
public class AbstractModel implements Cloneable, Serializable {
	
	private static final long serialVersionUID = -7491604090281239785L;
	
	/**
	 * Key under which getId and setId keep the identifier.
	 */
	public static final String ID = "ID";
	
	/**
	 * Live field storage; being a TreeMap, it keeps keys sorted, so toString and getValueMap list
	 * them alphabetically, and a null key throws NullPointerException.
	 */
	protected Map<String, Object> valueMap = new TreeMap<String, Object>();
	
	//set方法，用设置新属性值，false表示属性值没有变化
	public boolean setValue(String key, Object value) {
		Object oldValue = valueMap.get(key);
		// Stores only when old and new differ by equals in either direction, and null over null
		// counts as unchanged. Example: an old Integer 5 and a new Long 5 are not equal, so the
		// Long replaces it and true is returned. Setting null over a value keeps the key with a
		// null value rather than removing it.
		if ((oldValue != null && !oldValue.equals(value)) || (value != null && !value.equals(oldValue))) {
			valueMap.put(key, value);
			return true;
		} else {
			return false;
		}
	}
	
	// 获得某个字段值
	public Object getValue(String key) {
		return valueMap.get(key);
	}
	
	//删除某个字段值
	public boolean remove(String key) {
		// True only if the key held a non-null value; a key present with null is removed yet
		// reports false.
		return valueMap.remove(key) != null;
	}
	
	/** 以下是从属性获取某种类型的值 *****************************************/
	
	/** 获取布尔值 **/
	public Boolean getBoolean(String key) {
		// Unlike the numeric getters, a missing value yields false instead of null; non-Boolean
		// values go through Boolean.valueOf, so any text other than "true" (case ignored) gives
		// false.
		Object v = getValue(key);
		if (v == null)
			return false;
		else if (v instanceof Boolean)
			return (Boolean) v;
		else
			return Boolean.valueOf(v.toString());
	}
	
	/**
	 * Numbers are narrowed with shortValue, so an Integer 70000 comes back as 4464; other objects
	 * are parsed from toString and throw NumberFormatException when not numeric.
	 */
	public Short getShort(String key) {
		Object v = getValue(key);
		if (v == null)
			return null;
		else if (v instanceof Number)
			return ((Number) v).shortValue();
		else
			return Short.parseShort(v.toString());
	}
	
	/**
	 * Same conversion as getShort at int width; a Long above Integer.MAX_VALUE wraps.
	 */
	public Integer getInt(String key) {
		Object v = getValue(key);
		if (v == null)
			return null;
		else if (v instanceof Number)
			return ((Number) v).intValue();
		else
			return Integer.parseInt(v.toString());
	}
	
	/**
	 * Backs getId; a String "42" becomes 42L and a Double 3.9 truncates to 3.
	 */
	public Long getLong(String key) {
		Object v = getValue(key);
		if (v == null)
			return null;
		else if (v instanceof Number)
			return ((Number) v).longValue();
		else
			return Long.parseLong(v.toString());
		
	}
	
	/**
	 * Plain cast: the stored object must already be a Float or null, otherwise ClassCastException;
	 * an Integer is not converted.
	 */
	public Float getFloat(String key) {
		return (Float) getValue(key);
	}
	
	/**
	 * Plain cast like getFloat; the stored object must already be a Double.
	 */
	public Double getDouble(String key) {
		return (Double) getValue(key);
	}
	
	public String getString(String key) {
		Object v = getValue(key);
		if (v == null)
			return null;
		else
			return v.toString();
	}
	
	/**
	 * Plain cast; a stored Timestamp also passes, being a Date subclass.
	 */
	public Date getDate(String key) {
		return (Date) getValue(key);
	}
	
	public Timestamp getTimestamp(String key) {
		return (Timestamp) getValue(key);
	}
	
	public Long getId() {
		return getLong(ID);
	}
	
	public boolean setId(Long v) {
		return setValue(ID, v);
	}
	
	//设置-属性表。
	public void setValueMap(Map<String, Object> valueMap) {
		// Copies entry by entry through setValue, so keys not in the argument stay and nothing is
		// cleared.
		for (Entry<String, Object> entry : valueMap.entrySet()) {
			setValue(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Fills only keys whose current value is null or absent, keeping this model's values on
	 * conflict. Values come from obj.getValueMap(), so a nested model arrives as a plain map, not
	 * an AbstractModel.
	 */
	public void mergetNotExistValueMap(AbstractModel obj) {
		Map<String, Object> valueMap = obj.getValueMap();
		for (Entry<String, Object> entry : valueMap.entrySet()) {
			if (getValue(entry.getKey()) == null) {
				setValue(entry.getKey(), entry.getValue());
			}
		}
	}
	
	public Map<String, Object> getValueMap() {
		// A fresh sorted copy; rewriting its entries through parseValue changes the copy only and
		// leaves valueMap untouched.
		Map<String, Object> map = new TreeMap<String, Object>(valueMap);
		for (Entry<String, Object> entry : map.entrySet()) {
			entry.setValue(parseValue(entry.getValue()));
		}
		return map;
	}
	
	public Collection<Object> getValues() {
		return getValueMap().values();
	}
	
	/**
	 * Recursive conversion: a model becomes its getValueMap, any Collection (a Set too) becomes an
	 * ArrayList and any Map becomes a TreeMap, each with converted elements; other objects pass
	 * through unchanged.
	 */
	protected Object parseValue(Object v) {
		if (v instanceof AbstractModel)
			return ((AbstractModel) v).getValueMap();
		else if (v instanceof Collection) {
			List<Object> rs = new ArrayList<Object>();
			for (Object n : (Collection<?>) v)
				rs.add(parseValue(n));
			return rs;
		} else if (v instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) v;
			Map<String, Object> r = new TreeMap<String, Object>();
			for (Entry<String, Object> entry : map.entrySet())
				r.put(entry.getKey(), parseValue(entry.getValue()));
			return r;
		} else
			return v;
	}
	
	/**
	 * Uses the raw stored values, not parseValue; e.g. fields ID=5 and NAME=a print as [ID=5,
	 * NAME=a].
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		sb.append("[");
		for (Entry<String, Object> entry : valueMap.entrySet()) {
			if (count > 0)
				sb.append(", ");
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
			count++;
		}
		sb.append("]");
		return sb.toString();
	}
	
	//返回属性值的哈希值
	public int hashCode() {
		// Skips null values so it agrees with equals, which treats null and absent alike; e.g.
		// ID=5 alone gives "ID".hashCode()*3 + 35.
		int hash = 0;
		for (Entry<String, Object> entry : valueMap.entrySet()) {
			if (entry.getValue() != null) {
				hash += entry.getKey().hashCode() * 3;
				hash += entry.getValue().hashCode() * 7;
			}
		}
		return hash;
	}
	
	//判断两个对象的属性-属性值都相等
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj.getClass() != this.getClass())
			return false;
		AbstractModel o = (AbstractModel) obj;
		// Checks the union of both key sets, so a key missing on one side matches only when the
		// other side holds null there; equals is tested in both directions to stay symmetric.
		Set<String> keys = new TreeSet<String>();
		keys.addAll(o.valueMap.keySet());
		keys.addAll(valueMap.keySet());
		for (String key : keys) {
			Object v1 = getValue(key);
			Object v2 = o.getValue(key);
			if (v1 != null && !v1.equals(v2))
				return false;
			if (v2 != null && !v2.equals(v1))
				return false;
		}
		return true;
	}
	
	public Object clone() {
		try {
			// Needs an accessible no-arg constructor, otherwise throws IllegalStateException. Values are shared,
			// not deep-copied.
			AbstractModel instance = (AbstractModel) this.getClass().newInstance();
			instance.valueMap.putAll(this.valueMap);
			return instance;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * 获取字段名-键值对
	 */
	public static Map<String, String> getNameMaps() {
		Map<String, String> mapAttr = new TreeMap<String, String>();
		// Builds a new map on every call, mapping the ID key to its display name.
		mapAttr.put(ID, "ID");
		return mapAttr;
	}
	
}
