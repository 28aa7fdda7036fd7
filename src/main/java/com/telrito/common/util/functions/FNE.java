/*
 * Callback taking any number of arguments that returns Y and may throw E.
 */
package com.telrito.common.util.functions;

/**
 * 带有error处理的函数
 * 例如：f=Integer.valueOf，可以将String类型转为Integer类型
 */
public interface FNE<Y,E extends Throwable> {
	public Y f(Object ...args) throws E;
}
