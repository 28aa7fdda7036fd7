package com.telrito.common.util.functions;

/**
 * 只有一个参数，且不带有返回值的方法接口
 * 
 * @param <X> 被调用函数的唯一参数的类型
 */
public interface F01<X> {
	/**
	 * Consumes x; there is no result, and no checked exception may escape.
	 */
	public void f(X x);
}
