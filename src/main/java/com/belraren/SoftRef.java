/*
 * A soft-reference variant whose get() returns null once the collector has cleared the value under
 * memory pressure, so callers must handle a lost value.
 */
package com.belraren;

import java.lang.ref.SoftReference;

//--------------------------------------------------------------------------------------------------------
//基于SoftReference的引用实现
public class SoftRef<T> implements DynamicReference<T>{
	SoftReference<T> _ref;
	public SoftRef(T object){
		_ref = new SoftReference(object);
	}
	@Override
	public T get() {
		return _ref==null?null:_ref.get();
	}
	@Override
	public boolean isSoft() {
		return true;
	}
}
