/*
 * Converts a plain string to the escaped body of a JSON string literal and back, using json-lib's
 * quoting and array parsing.
 */
package com.telrito.common.util;

import com.telrito.ms.tool.CmnUtil;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

import org.junit.Test;

/**
 * 转换一般字符串的json转义形式
 * 
 */
public class SJsonString {

	public static String toJson(String originalString) {
		if (originalString == null)
			return null;
		String jsonText = "[" + JSONUtils.quote(originalString) + "]";
		// Strips the two characters at each end, [" and "]: a"b is quoted into ["a\"b"], which
		// leaves a\"b.
		return jsonText.substring(2, jsonText.length() - 2);
	}

	public static String fromJson(String jsonText) {
		if (jsonText == null)
			return null;
		if (CmnUtil.isStringEmpty(jsonText))
			return "";
		// Wraps the escaped body back in [" and "] so JSONArray parses it as one string element.
		JSONArray jO = JSONArray.fromObject("[\"" + jsonText + "\"]");
		if (jO.isEmpty())
			return "";
		return jO.getString(0);
	}

	public void testCvt(String orgText) {
		String ss = SJsonString.toJson(orgText);
		CmnUtil.out(ss);
		CmnUtil.out(fromJson(ss));
		CmnUtil.out("----------------------");
	}

	@Test
	public void test() {
		testCvt("");
		testCvt(null);
		testCvt("ks[kd]f\na\"\"\\aa\n;%^&\n\t%*)");
		testCvt("开始的\r\n开\r发\"\\[商]\"\t\n\t快递费上\n---[岛]---\n咖啡");

	}
}
