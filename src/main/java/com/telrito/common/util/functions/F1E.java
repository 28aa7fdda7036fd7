package com.telrito.common.util.functions;

/**
 * 带有Throwable且只有一个参数的方法接口
 * 用于处理当调用的方法有异常抛出，且带有一个参数时
 * @param <X>	被调用函数参数的类型
 * @param <Y>	被调用函数返回值的类型
 */
public interface F1E<X,Y,E extends Throwable> {
	/**
	 * Maps x to Y and may throw E, so callers must catch or declare E.
	 */
	public Y f(X x) throws E;
}
