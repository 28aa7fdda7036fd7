package com.telrito.common.util.functions;

/**
 * 带有返回值且有两个参数的方法接口
 * 用于处理当调用的方法有返回值，且带有两个参数时
 * @param <X> 被调用函数第一个参数的类型
 * @param <Y> 被调用函数第二个参数的类型
 * @param <Z> 被调用函数返回值的类型
 */
public interface F2<X,Y,Z> {
	/**
	 * Combines x and y into a Z; no checked exception may escape.
	 */
	public Z f(X x,Y y);
}
