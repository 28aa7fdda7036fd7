package com.telrito.common.util.functions;

/**
 * 带有任意多个参数，且函数本身有返回值的方法接口
 * 用于处理当调用的方法有返回值，且带有任意多个参数时
 * @param <Y> 被调用函数返回值的类型
 */
public interface F1N<Y> {
	/**
	 * Arguments arrive untyped in one array, so implementations check the count and cast each one.
	 */
	public Y f(Object ...args);
}
