package com.telrito.common.util.functions;

/**
 * 带有Throwable且带有任意多个参数的方法接口
 * 用于处理当调用的方法有异常抛出，且带有任意多个参数时
 * @param <Y> 被调用函数返回值的类型
 */
public interface F1NE<Y,E extends Throwable> {
	/**
	 * Varargs form of F1E; a call without arguments gives an empty args array.
	 */
	public Y f(Object ...args) throws E;
}
