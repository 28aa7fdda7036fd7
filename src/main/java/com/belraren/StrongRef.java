/*
 * A strong-reference variant that keeps its value reachable for as long as this wrapper is
 * reachable.
 */
package com.belraren;

//--------------------------------------------------------------------------------------------------------
//强引用实现
public class StrongRef<T> implements DynamicReference<T>{
	T _obj;
	public StrongRef(T obj){
		_obj = obj;
	}
	@Override
	public T get() {
		return _obj;
	}
	@Override
	public boolean isSoft() {
		return false;
	}
}
