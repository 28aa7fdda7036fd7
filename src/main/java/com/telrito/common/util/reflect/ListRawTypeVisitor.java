/*
 * Reduces types to raw classes like its parent but looks through List types: a parameterized type
 * whose raw class is a List subtype contributes its type arguments, so List<String> yields String.
 */
package com.telrito.common.util.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListRawTypeVisitor extends RawTypeVisitor {
	public ListRawTypeVisitor(List<Class<?>> result, Type[] type) {
		super(result, type);
	}
	
	public ListRawTypeVisitor() {
		super();
	}

	public ListRawTypeVisitor(Type[] type) {
		super(type);
	}

	@Override
	protected void visitParameterizedType(ParameterizedType t) {
		Class<?> v = (Class<?>) t.getRawType();
		if (List.class.isAssignableFrom(v))
			visit(t.getActualTypeArguments());
		else
			_result.add(v);
	}
}
