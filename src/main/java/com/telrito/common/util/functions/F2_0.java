package com.telrito.common.util.functions;

/**
 * 不带有返回值且有两个参数的方法接口
 * 用于处理当调用的方法没有有返回值，且带有两个参数时
 * @param <X> 被调用函数第一个参数的类型
 * @param <Y> 被调用函数第二个参数的类型 
 */
public interface F2_0<X,Y> {
	/**
	 * Two-argument action with no result; the counterpart of F2 without Z.
	 */
	public void f(X x,Y y);
}
