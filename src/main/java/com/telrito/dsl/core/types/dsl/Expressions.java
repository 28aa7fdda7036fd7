package com.telrito.dsl.core.types.dsl;

import com.querydsl.core.types.Expression;

import java.util.List;

/**
 * The project's expression factories beyond Querydsl's
 * {@link com.querydsl.core.types.dsl.Expressions}: the DEFAULT keyword and FROM-item function
 * paths.
 */
public final class Expressions {

    private Expressions() {
    }

    /** The DEFAULT keyword, as a value of an insert or update. */
    public static Expression<Object> defaultValue() {
        return com.querydsl.core.types.dsl.Expressions.template(Object.class, "default");
    }

    /** expression used as a FROM item named alias, with optional column aliases. */
    public static <T> FunctionPath<T> asFunctionPath(Expression<T> expression, String alias, List<String> columnAliases) {
        return new FunctionPath<T>(expression, alias, columnAliases);
    }
}
