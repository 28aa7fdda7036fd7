package com.telrito.common;

/**
 * Implementers name the category a string belongs to.
 */
public interface StringKey {
	/**
	 * 获取字符串分类的标识
	 * 
	 * @return 字符串标识
	 */
	public String getKey();
}
