/*
 * Dispatches each given type to the protected hook for its kind (type variable, wildcard,
 * parameterized type, class or generic array), skipping nulls and types this visitor has already
 * seen. Subclasses override the hooks they need and call visit again on nested types. The shared
 * visited set makes such recursion stop on cycles. The set belongs to one instance, so a new
 * visitor starts with nothing seen.
 */
package com.telrito.common.util.reflect;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashSet;
import java.util.Set;

/**
 * Walks types, calling the visit method that fits each kind. Each type is visited once per
 * visitor, so recursive bounds such as {@code T extends Comparable<T>} end.
 */
public abstract class TypeVisitor {

	/**
	 * A type is added before its hook runs, so a recursive visit that reaches the same type inside
	 * that hook returns at once instead of looping.
	 */
	private final Set<Type> visited = new HashSet<Type>();

	public final void visit(Type... types) {
		for (Type type : types) {
			if (type == null || !visited.add(type)) {
				continue;
			}
			// If a hook throws, the finally block removes the type so a later visit does not skip
			// it; the exception still propagates to the caller.
			boolean succeeded = false;
			try {
				if (type instanceof TypeVariable) {
					visitTypeVariable((TypeVariable<?>) type);
				} else if (type instanceof WildcardType) {
					visitWildcardType((WildcardType) type);
				} else if (type instanceof ParameterizedType) {
					visitParameterizedType((ParameterizedType) type);
				} else if (type instanceof Class) {
					visitClass((Class<?>) type);
				} else if (type instanceof GenericArrayType) {
					visitGenericArrayType((GenericArrayType) type);
				} else {
					throw new AssertionError("Unknown type: " + type);
				}
				succeeded = true;
			} finally {
				if (!succeeded) {
					visited.remove(type);
				}
			}
		}
	}

	protected void visitClass(Class<?> t) {
	}

	protected void visitGenericArrayType(GenericArrayType t) {
	}

	protected void visitParameterizedType(ParameterizedType t) {
	}

	protected void visitTypeVariable(TypeVariable<?> t) {
	}

	protected void visitWildcardType(WildcardType t) {
	}
}
