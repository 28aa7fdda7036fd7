/*
 * Wraps a value behind one get() method, so callers can pick through soft() or strong() whether
 * the garbage collector may reclaim it.
 */
package com.belraren;

//--------------------------------------------------------------------------------------------------------
//可在软引用与强引用之间选择的对象引用
public interface DynamicReference<T> {
	T get();

	boolean isSoft();

	default boolean isStrong() {
		return !isSoft();
	}
	
	public static <T> SoftRef<T> soft(T object){
		return new SoftRef(object);
	}
	
	public static <T> StrongRef<T> strong(T object){
		return new StrongRef(object);
	}
}
