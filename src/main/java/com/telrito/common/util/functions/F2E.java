package com.telrito.common.util.functions;

/**
 * 带有Throwable，且有两个参数的方法接口
 * 用于处理当调用的方法有异常抛出，且带有两个参数时
 * @param <X> 被调用函数第一个参数的类型
 * @param <Y> 被调用函数第二个参数的类型
 * @param <Z> 被调用函数返回值的类型
 */
public interface F2E<X,Y,Z,E extends Throwable> {
	/**
	 * Two-argument form that may throw E as well as return Z.
	 */
	public Z f(X x,Y y) throws E;
}
