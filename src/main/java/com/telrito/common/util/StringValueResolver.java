/*
 * Declares a single callback that maps a string to its resolved value.
 */
package com.telrito.common.util;

/**
 * 对字符串的值进行解析替换<br>
 */
public interface StringValueResolver {
	
	public String resolveStringValue(String strValue);

}
