/*
 * No-argument callback whose f() may throw the checked type E.
 */
package com.telrito.common.util.functions;

/**
 * 带有Throwable，且无参数的方法接口
 * 用于处理当调用的方法有异常抛出时 
 */
public interface F0E<E extends Throwable> {
	public void f() throws E;
}
