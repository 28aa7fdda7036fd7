/*
 * Callback with no arguments and no result, invoked through f().
 */
package com.telrito.common.util.functions;

/**
 * 不带有返回值，且无参数的方法接口
 * 用于处理当调用的方法既无返回值也无参数时 
 */
public interface F0 {
	public void f();
}
