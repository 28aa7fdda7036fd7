/*
 * Keeps an insertion-ordered string map and converts it to and from a JSON object through
 * json-lib's JSONObject. Parsing adds entries into the map with keys and values turned into
 * strings, and serialization writes entries in insertion order.
 */
package com.telrito.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 可用于json的String型Map，对应json的Object。
 *
 */
public class SJsonMap extends LinkedHashMap<String, String> {

	/**
	 * 从字符串文本形式构造
	 * 
	 * @param jsonText
	 */
	public void load(String jsonText) {
		if (ToolUtilities.isStringEmpty(jsonText))
			return;
		// Parsed entries are added over existing ones; a repeated key replaces its value but keeps
		// its original position.
		JSONObject jO = JSONObject.fromObject(jsonText);
		for (Object ks : jO.keySet()) {
			put(ToolUtilities.getString(ks, null), ToolUtilities.getString(jO.get(ks), null));
		}
	}

	/**
	 * 转换为json对象
	 * 
	 * @return
	 */
	public JSONObject toJsonObject() {
		JSONObject jO = new JSONObject();
		for (Map.Entry<String, String> ent : entrySet()) {
			// Values pass through ToolUtilities.getString with "" as the fallback; keys are used
			// as they are.
			jO.put(ent.getKey(), ToolUtilities.getString(ent.getValue(), ""));
		}
		return jO;
	}

	/**
	 * 转换为json字符串
	 * 
	 * @return
	 */
	public String toJson() {
		return ToolUtilities.getString(toJsonObject(), "");
	}

	@Override
	public String toString() {
		return ToolUtilities.logString(this, 50, false);
	}

	/**
	 * 从字符串文本形式构造
	 * 
	 * @param jsonText
	 */
	public static SJsonMap fromJson(String jsonText) {
		// Empty text gives null rather than an empty map.
		if (ToolUtilities.isStringEmpty(jsonText))
			return null;
		SJsonMap map = new SJsonMap();
		map.load(jsonText);
		return map;
	}

	/**
	 * 从字符串文本形式构造
	 * 
	 * @param jsonText
	 */
	public static SJsonMap from(String jsonText) {
		return fromJson(jsonText);
	}

	/**
	 * 转换为json文本
	 * 
	 * @param map
	 * @return
	 */
	public static String toJson(SJsonMap map) {
		return map == null ? null : map.toJson();
	}

	/**
	 * 本地测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		SJsonMap map = new SJsonMap();
		map.put("test1", null);
		map.put("test2", "");
		map.put("test3", "skdkfsdfdsf");
		String s = map.toJsonObject().toString();
		System.out.println(s);
		System.out.println(ToolBasic.textToJava(s));
		System.out.println("-------------------------");
		map = fromJson(s);
		System.out.println(ToolUtilities.logString(map, true));
		System.out.println("-------------------------");
		System.out.println(ToolBasic
				.textToJava(ToolUtilities.logString(map, true)));
	}

}
