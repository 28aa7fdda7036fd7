/*
 * Returns the first type argument of a class's generic superclass, so for class X extends
 * Base<String>, capture(X.class) gives String; the instance form uses the runtime class.
 */
package com.telrito.common.util.reflect;

import com.telrito.common.util.Utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeCapture {
	protected final Type capture() {
		return capture(super.getClass());
	}
	
	public static Type capture(Class<?> clazz) {
		Utils.checkNotNull(clazz, "clazz");
		final Type superclass = clazz.getGenericSuperclass();
		Utils.checkArgument(superclass instanceof ParameterizedType, "{} isn't parameterized", superclass);
		return ((ParameterizedType) superclass).getActualTypeArguments()[0];
	}
}
