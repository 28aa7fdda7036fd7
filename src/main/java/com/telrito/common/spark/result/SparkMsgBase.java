/*
 * Shared base for the Spark message classes. Each subclass builds its JSONObject in toJsonObj, and
 * both toJson and toString serialize that result. The static setters write into an
 * insertion-ordered map and drop the key when the value is null. The getters read a named key and
 * fall back to a default when it is missing or, for numbers, unparseable. Conversions use one
 * static JsonConfig built from dataFMt, and date parsing shares one SimpleDateFormat under a lock.
 */
package com.telrito.common.spark.result;

import com.telrito.common.json.JsonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public abstract class SparkMsgBase  implements Serializable{
	
	private static final long serialVersionUID = 1L; 
	
	
	/**
	 * 'T' and 'GMT' are quoted literals, so GMT is matched as plain text and parsing uses the
	 * formatter's time zone, which is the JVM default, not GMT.
	 */
	public static final String dataFMt="yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'";
	/**
	 * Shared across threads. SimpleDateFormat is not thread-safe, so getDateFormJObj parses inside
	 * synchronized(fmtDate).
	 */
	public static final SimpleDateFormat fmtDate = new SimpleDateFormat(dataFMt);
	/**
	 * Built once from dataFMt and passed to every JSONObject and JSONArray conversion here and in
	 * the subclasses.
	 */
	public static final JsonConfig conf = JsonUtils.getConfig(dataFMt);
	 
	public abstract JSONObject toJsonObj();

	 
	/**
	 * Builds a new JSONObject on each call, so any check a subclass makes in toJsonObj, and any
	 * exception it throws, also applies here and in toString.
	 */
	public String toJson() {
		return toJsonObj().toString();
	}
	
	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * Falls back to the current time when the text cannot be parsed.
	 */
	public static Date getDateFormJObj(JSONObject jObj, String name) {
		return getDateFormJObj(jObj, name,new Date()); 
	}

	/**
	 * Parses value.toString() as a double. Null, or unparseable text such as "abc", gives
	 * defaultValue, while "3.9" gives 3.9.
	 */
	private static double parsertDoubleValue(Object value, double defaultValue) {
		try {
			return value == null ? defaultValue : Double.parseDouble(value.toString());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * A null collection removes the key rather than writing JSON null. Otherwise the collection
	 * becomes a JSONArray under conf.
	 */
	public static void setCollectionToJsonMap(Map<String, Object> map, String key, Collection<?> value) { 
		if (value == null) {
			map.remove(key);
			return;
		}
		map.put(key, JSONArray.fromObject(value,conf));
	}

	/**
	 * Copies only when the value at key is a nested JSONObject. A missing key, or a value of
	 * another type, leaves the target map unchanged.
	 */
	public static void getStringMapToJsonMap(JSONObject jObj, String key, Map<String, String> value) { 
		Object obj = jObj.get(key);
		if(obj != null && obj instanceof JSONObject){ 
			getStringMapToJsonMap((JSONObject)obj,value,null); 
			return;
		}
	} 
	

	@SuppressWarnings("unchecked")
	public static void getStringMapToJsonMap(JSONObject jObj,Map<String, String> value,Set<String> excep) { 
		// Copies every key not in excep, or every key when excep is null, as getString text,
		// overwriting entries already in value. A null object does nothing.
		if(jObj==null) return ;
		Iterator it = jObj.keys(); 
		while(it.hasNext()){
			String k=(String) it.next();
			if(excep!=null && excep.contains(k)) continue;
			value.put(k, jObj.getString(k));
		}
	}
	
	/**
	 * Same null rule as setCollectionToJsonMap, with the map turned into a JSONObject.
	 */
	public static void setMapToJsonMap(Map<String, Object> map, String key, Map<String, String> value) {
		if (value == null) {
			map.remove(key);
			return;
		}
		map.put(key, JSONObject.fromObject(value,conf));
	}
 

	/**
	 * Stores the value unconverted. Null removes any existing entry, which is how subclasses drop
	 * keys copied in earlier.
	 */
	public static void setObjectToMap(Map<String, Object> map, String key, Object value) {
		if (value == null) {
			map.remove(key);
			return;
		}
		map.put(key, value);
	}

	/**
	 * An absent key means false. The three-argument overload below decides all other values.
	 */
	public static boolean getBooleanFormJsonObj(JSONObject jObj, String name) { 
		return getIntFormJsonObj(jObj, name,false)  ;
	}
	/**
	 * A number is true when its double value is nonzero, so 0.5 counts as true. Any other value is
	 * true only if its text equals "true", ignoring case.
	 */
	public static boolean getIntFormJsonObj(JSONObject jObj, String name,boolean defaultValue) {
		Object obj = jObj.get(name);
			if (obj == null) {
				return defaultValue;
			} else if (obj instanceof java.lang.Number) {
				return ((java.lang.Number) obj).doubleValue()!=0;
			} else {
				return Boolean.parseBoolean(obj.toString()); 
			}
	}
	
	
	public static long getIntFormJsonObj(JSONObject jObj, String name) {
		
		return getIntFormJsonObj(jObj, name,0)  ;
	}
	/**
	 * A Number is truncated by intValue. Other values are parsed as double and then cast, so "3.9"
	 * yields 3 and "x" yields defaultValue. The result stays in int range even though it is typed
	 * long.
	 */
	public static long getIntFormJsonObj(JSONObject jObj, String name,int defaultValue) {
		Object obj = jObj.get(name);
			if (obj == null) {
				return defaultValue;
			} else if (obj instanceof java.lang.Number) {
				return ((java.lang.Number) obj).intValue();
			} else {
				return (int) parsertDoubleValue(obj, defaultValue);
			}
	}
	public static long getLongFormJsonObj(JSONObject jObj, String name) {
		return getLongFormJsonObj(jObj, name, 0l);
	}
	/**
	 * Same path at long width: the string "12.7" gives 12, and a Number keeps long precision
	 * through longValue.
	 */
	public static long getLongFormJsonObj(JSONObject jObj, String name,long defaultValue) {
		Object obj = jObj.get(name);
			if (obj == null) {
				return defaultValue;
			} else if (obj instanceof java.lang.Number) {
				return ((java.lang.Number) obj).longValue();
			} else {
				return (long) parsertDoubleValue(obj, defaultValue);
			}
	}

	/**
	 * Float variant. Text is parsed as double and then narrowed to float.
	 */
	public static float getFloateFormJsonObj(JSONObject jObj, String name,float defaultValue) {
		Object obj = jObj.get(name);
			if (obj == null) {
				return defaultValue;
			} else if (obj instanceof java.lang.Number) {
				return ((java.lang.Number) obj).floatValue();
			} else {
				return (float) parsertDoubleValue(obj, defaultValue);
			}
	}
	public static float getFloateFormJsonObj(JSONObject jObj, String name) {
		return getFloateFormJsonObj(jObj, name, 0.0f);
	}
	
	public static double getDoubleFormJsonObj(JSONObject jObj, String name) {
		return getDoubleFormJsonObj(jObj, name, 0.0);
	}
	public static double getDoubleFormJsonObj(JSONObject jObj, String name,double defaultValue) {
		Object obj = jObj.get(name);
			if (obj == null) {
				return defaultValue;
			} else if (obj instanceof java.lang.Number) {
				return ((java.lang.Number) obj).doubleValue();
			} else {
				return parsertDoubleValue(obj, defaultValue);
			}
	}
	
	public static String getStringFormJsonObj(JSONObject jObj, String name) {
		return getStringFormJsonObj(jObj, name, null);
	}
	
	/**
	 * A value that is not a string comes back through toString; for example, the number 5 gives
	 * "5".
	 */
	public static String getStringFormJsonObj(JSONObject jObj, String name,String defaultValue) {
		Object obj = jObj.get(name);
			return obj == null ? defaultValue : obj.toString();
	}
	 

	/**
	 * Reads through getJSONArray and converts each element with getLong, keeping order, into a new
	 * list.
	 */
	public static  ArrayList<Long> getLongListsFormJsonObj(JSONObject jObj, String name) {
		JSONArray jArray=jObj.getJSONArray(name);
		ArrayList<Long> result=new ArrayList<Long>(jArray.size());
		for(int i=0;i<jArray.size();i++){
			result.add(jArray.getLong(i));
		}
		return result;
	}

	/**
	 * Same as the Long list, with getString for each element. The returned list is new, so editing
	 * it does not change jObj.
	 */
	public static  ArrayList<String> getStringListsFormJsonObj(JSONObject jObj, String name) {
		JSONArray jArray=jObj.getJSONArray(name);
		ArrayList<String> result=new ArrayList<String>(jArray.size());
		for(int i=0;i<jArray.size();i++){
			result.add(jArray.getString(i));
		}
		return result;
	} 
	
	public static  ArrayList<Object> getListsFormJsonObj(JSONObject jObj, String name) {
			JSONArray jArray=jObj.getJSONArray(name);
			ArrayList<Object> result=new ArrayList<Object>(jArray.size());
			for(int i=0;i<jArray.size();i++){
				result.add(jArray.get(i));
			}
			return result;
	}

	
	/**
	 * Only a ParseException is turned into defaultValue. Other failures while reading the text
	 * propagate.
	 */
	public static Date getDateFormJObj(JSONObject jObj, String name, Date defaultValue) {
		
		try {
			String text = jObj.getString(name);
			// The lock is held only for the parse, so all callers sharing fmtDate run one at a
			// time.
			synchronized (fmtDate) {
				return fmtDate.parse(text);
			}
		} catch (ParseException e) {
			return defaultValue;
		}
	}
}
