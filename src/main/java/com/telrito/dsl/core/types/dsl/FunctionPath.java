/*
 * Wraps an expression so that it renders as a FROM item. A fresh Querydsl template is built from
 * the current flags on every accept or toString call. nameEmpty and outer change this instance and
 * return it, so they chain before the path is used. The type always comes from the wrapped
 * expression.
 */
package com.telrito.dsl.core.types.dsl;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Visitor;
import com.querydsl.core.types.dsl.Expressions;

import java.util.List;

/**
 * A table function or lateral subquery used as a FROM item: "[outer ]expression alias(columns)".
 * nameEmpty() drops the alias (the column list stays), outer() adds the outer keyword.
 *
 * @param <T> type of the expression
 */
public class FunctionPath<T> implements Expression<T> {

    private static final long serialVersionUID = 1L;

    private final Expression<T> expression;
    private final String alias;
    private final List<String> columnAliases;
    /**
     * Mutable flags are read anew by rendered(), so they must be set before the path is
     * serialized; setting one later changes later output.
     */
    private boolean nameEmpty;
    private boolean outer;

    public FunctionPath(Expression<T> expression, String alias, List<String> columnAliases) {
        this.expression = expression;
        this.alias = alias;
        this.columnAliases = columnAliases;
    }

    public FunctionPath<T> nameEmpty() {
        this.nameEmpty = true;
        return this;
    }

    public FunctionPath<T> outer() {
        this.outer = true;
        return this;
    }

    public String getAlias() {
        return nameEmpty ? null : alias;
    }

    /**
     * Example: alias "t", column aliases [a, b] and outer set gives "outer {0} t(a, b)"; after
     * nameEmpty it gives "outer {0}(a, b)", since the column list has no leading space.
     */
    private Expression<T> rendered() {
        StringBuilder template = new StringBuilder(outer ? "outer {0}" : "{0}");
        if (!nameEmpty && alias != null) {
            template.append(' ').append(alias);
        }
        if (columnAliases != null && !columnAliases.isEmpty()) {
            template.append('(').append(String.join(", ", columnAliases)).append(')');
        }
        // The wrapped expression is the template's only argument, so {0} renders as that
        // expression.
        return Expressions.template(getType(), template.toString(), expression);
    }

    @Override
    public <R, C> R accept(Visitor<R, C> v, C context) {
        // Visitors and serializers see the built template, never this class.
        return rendered().accept(v, context);
    }

    @Override
    public Class<? extends T> getType() {
        return expression.getType();
    }

    @Override
    public String toString() {
        return rendered().toString();
    }
}
