/*
 * Keeps a linked list of strings and converts it to and from a JSON array through json-lib's
 * JSONArray. The static builders and parsers return null rather than an empty list for empty
 * input. load appends parsed elements to the list, while toJsonObject and toJson produce the array
 * form.
 */
package com.telrito.common.util;

import com.telrito.ms.tool.CmnUtil;

import java.util.Collection;
import java.util.LinkedList;

import net.sf.json.JSONArray;

/**
 * 可用于json的String型List，对应json的Array。
 *
 */
public class SJsonList extends LinkedList<String> {
	
	/**
	 * 生成SJsonList
	 * 
	 * @param ss
	 * @return
	 */
	public static SJsonList build(String... ss) {
		// Empty input yields null, not an empty list, so callers must check for null.
		if(CmnUtil.isObjectEmpty(ss))
			return null;
		SJsonList lst = new SJsonList();
		for (String s : ss) {
			lst.add(s);
		}
		return lst;
	}
	
	/**
	 * 生成SJsonList
	 * 
	 * @param ss
	 * @return
	 */
	public static SJsonList build(Collection<String> ss) {
		if(CmnUtil.isObjectEmpty(ss))
			return null;
		SJsonList lst = new SJsonList();
		lst.addAll(ss);
		return lst;
	}

	/**
	 * 从字符串文本形式构造
	 * 
	 * @param jsonText
	 */
	public void load(String jsonText) {
		// Appends to the current contents rather than replacing them; each element is converted by
		// ToolUtilities.getString with "" as the fallback.
		if (ToolUtilities.isStringEmpty(jsonText))
			return;
		JSONArray jO = JSONArray.fromObject(jsonText);
		for (Object ks : jO) {
			add(ToolUtilities.getString(ks, ""));
		}
	}

	/**
	 * 转换为json对象
	 * 
	 * @return
	 */
	public JSONArray toJsonObject() {
		JSONArray jO = new JSONArray();
		for (Object o : this) {
			// Each element is converted by CmnUtil.getString with "" as the fallback.
			jO.add(CmnUtil.getString(o, ""));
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
	public static SJsonList fromJson(String jsonText) {
		// Empty text gives null, while "[]" is parsed into an empty list.
		if (ToolUtilities.isStringEmpty(jsonText))
			return null;
		SJsonList lst = new SJsonList();
		lst.load(jsonText);
		return lst;
	}

	/**
	 * 从字符串文本形式构造
	 * 
	 * @param jsonText
	 */
	public static SJsonList from(String jsonText) {
		return fromJson(jsonText);
	}

	/**
	 * 转换为json文本
	 * 
	 * @param lst
	 * @return
	 */
	public static String toJson(SJsonList lst) {
		return lst == null ? null : lst.toJson();
	}

	/**
	 * 本地测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		SJsonList lst = new SJsonList();
		lst.add("test1");
		lst.add("test2 ");
		lst.add("test\n3");
		lst.add("");
		lst.add("[\"]\"");
		lst.add(null);
		String s = lst.toJsonObject().toString();
		System.out.println(s);
		System.out.println(ToolBasic.textToJava(s));
		System.out.println("-------------------------");
		lst = fromJson(s);
		System.out.println(ToolUtilities.logString(lst, true));
		System.out.println("-------------------------");
		System.out.println(ToolBasic.textToJava(ToolUtilities.logString(lst,
				true)));
	}

}
