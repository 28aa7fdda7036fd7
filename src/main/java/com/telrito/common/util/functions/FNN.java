/*
 * Callback with no result whose arguments arrive as an Object array.
 */
package com.telrito.common.util.functions;

/**
 * 带有任意多个参数的方法接口
 * 用于处理当调用的方法没有返回值，但有任意个参数
 */
public interface FNN {
	public void f(Object ...args);
}
