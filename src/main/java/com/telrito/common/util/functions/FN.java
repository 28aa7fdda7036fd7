package com.telrito.common.util.functions;

/**
 * 函数方法类型接口
 * 函数本身具有返回值
 * 可以有任意个参数
 */
public interface FN<Y> {
	/**
	 * Same signature as F1N; args is an empty array when called without arguments.
	 */
	public Y f(Object ...args);
}
