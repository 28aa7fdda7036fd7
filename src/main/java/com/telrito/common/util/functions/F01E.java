package com.telrito.common.util.functions;

/**
 * 只有一个参数的调用接口
 * 
 * @param <X> 被调用函数的唯一参数的类型
 */
public interface F01E<X,E extends Throwable> {
	/**
	 * Like F01.f, but may throw E, which callers must catch or declare.
	 */
	public void f(X x) throws E;
}
