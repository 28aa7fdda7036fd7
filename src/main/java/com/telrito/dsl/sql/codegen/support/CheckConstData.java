/*
 * Holds one check constraint as a fixed pair: its name and the boolean Querydsl expression a row
 * must satisfy.
 */
package com.telrito.dsl.sql.codegen.support;

import com.querydsl.core.types.Expression;

/**
 * A named check constraint of a table.
 */
public class CheckConstData {

    private final String name;

    private final Expression<Boolean> expression;

    public CheckConstData(String name, Expression<Boolean> expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public Expression<Boolean> getExpression() {
        return expression;
    }
}
