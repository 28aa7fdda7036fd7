/*
 * Callback with any number of arguments and no result whose f() may throw E.
 */
package com.telrito.common.util.functions;

/**
 * 不带有返回值且有任意参数的方法接口，可以支持抛出异常
 */
public interface FNNE<E extends Throwable> {
	public void f(Object ...args) throws E;
}
