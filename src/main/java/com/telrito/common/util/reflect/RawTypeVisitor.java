/*
 * Collects raw classes for generic types into a result list, visiting inside the constructor so
 * results are ready once an instance exists. Type variables and wildcards are reduced through
 * their bounds or upper bounds, parameterized types to their raw class, and generic arrays to the
 * array class of their component's raw type. The static helpers wrap one type and return the first
 * result or all of them.
 */
package com.telrito.common.util.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

public class RawTypeVisitor extends TypeVisitor {
	public static Class<?> getRawType(Type type) {
		return getRawTypes(type).iterator().next();
	}

	public RawTypeVisitor() {
		this(null, null);
	}

	/**
	 * Passing an existing list lets several visits accumulate into one shared result; null starts
	 * a fresh list.
	 */
	public RawTypeVisitor(List<Class<?>> result, Type[] type) {
		_result = result != null ? result : new ArrayList<Class<?>>();
		if (type != null)
			visit(type);
	}

	public RawTypeVisitor(Type[] type) {
		this(new ArrayList<Class<?>>(), type);
	}

	public static RawTypeVisitor getRawTypeVisitor(Type type) {
		return new RawTypeVisitor(new Type[] { type });
	}

	public static List<Class<?>> getRawTypes(Type type) {
		return getRawTypeVisitor(type).getResults();
	}

	public Class<?> getResult() {
		return _result.iterator().next();
	}

	public List<Class<?>> getResults() {
		return _result;
	}

	@Override
	protected void visitTypeVariable(TypeVariable<?> t) {
		visit(t.getBounds());
	}

	@Override
	protected void visitWildcardType(WildcardType t) {
		visit(t.getUpperBounds());
	}

	@Override
	protected void visitParameterizedType(ParameterizedType t) {
		_result.add((Class<?>) t.getRawType());
	}

	@Override
	protected void visitClass(Class<?> t) {
		_result.add(t);
	}

	@Override
	protected void visitGenericArrayType(GenericArrayType t) {
		// For T[] with T extends Number this adds Number[].class, taken from a zero-length array
		// instance.
		_result.add(Array.newInstance(getRawType(t.getGenericComponentType()), 0).getClass());
	}

	protected final List<Class<?>> _result;
}
