package com.telrito.common.util.functions;

/**
 * 带有返回值且只有一个参数的方法接口
 * 用于处理当调用的方法有返回值，且带有一个参数时
 * @param <X>	被调用函数参数的类型
 * @param <Y>	被调用函数返回值的类型
 */
public interface F1<X,Y> {
	/**
	 * Maps x to a result of type Y; no checked exception may escape.
	 */
	public Y f(X x);
}
