/*
 * Helpers around json-lib. They build a JsonConfig that renders Date values as text, serialize
 * beans to JSON strings with it, and recursively turn parsed JSON into plain Java lists and maps.
 */
package com.telrito.common.json;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class JsonUtils { 
	/**
	 * Passing null makes the processor fall back to its default pattern, so dates come out as
	 * "yyyyMMdd HH:mm:ss.S".
	 */
	public static JsonConfig getConfig(){ 
		return getConfig(null);
	} 
	public static JsonConfig getConfig(String format) {
		  JsonConfig config = new JsonConfig();
		  config.registerJsonValueProcessor(Date.class, new JsonValueProcessorImpl(
		  format)); 
		  return config;
	  }
	 
	  /**
	   * A null config means the default date config is used, not json-lib's own default handling.
	   */
	  public static String getJsonFromObject(Object o,JsonConfig config) { 
		  return JSONObject.fromObject(o, config==null?getConfig():config).toString(); 
	  }
	 
	  public static String getJsonFromObject(Object o) {
		  return getJsonFromObject(o, null).toString(); 
	  }
	
	  @SuppressWarnings("unchecked")
	public static Object jsonToObject(Object value){
		 if(value instanceof JSONArray){
				JSONArray array = (JSONArray)value;
				List<Object> list = new ArrayList<Object>();
				int len = array.size();
				for(int i=0;i<len;i++){
					list.add(jsonToObject(array.get(i)));
				}
				return list;
			}else if(value instanceof JSONObject){
				JSONObject o = (JSONObject)value;
				// A JSON null object converts to Java null. Inside an array it becomes a null list
				// element; inside an object the key is dropped.
				if (o.isNullObject())
					return null;
				Map<String,Object> map = new LinkedHashMap<String,Object>();
				Iterator iter = o.entrySet().iterator();
				while( iter.hasNext() ){
					Entry<?, ?> e = (Entry<?, ?>)iter.next();
					Object key = e.getKey();
					Object v = jsonToObject(e.getValue());
					// Keys whose converted value is null are left out, so {"a":null,"b":1} becomes
					// a one-entry map holding b.
					if(v!=null){
						map.put(String.valueOf(key), v);
					}
				}
				return map;
			}
			return value;
	  }
	
}
