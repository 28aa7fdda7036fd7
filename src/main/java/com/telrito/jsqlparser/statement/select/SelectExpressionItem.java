/*
 * One select-list entry holding an expression and an optional alias. It acts both as an
 * expression, visited through ExpressionVisitor, and as a SelectItem, visited through
 * SelectItemVisitor, and reports the inner expression's value type as its own.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

/**
 * An expression in a select list, with an optional alias: "a + 1 AS b".
 */
public class SelectExpressionItem extends AbsExpression<Object> implements SelectItem<Object> {
    private static final long serialVersionUID = 1L;
    private Expression<?> expression;
    private Alias alias;

    public SelectExpressionItem() {
        // Object.class is the base type; getEgressType overrides it with the wrapped expression's
        // type once one is set.
        super(Object.class);
    }

    public SelectExpressionItem(Expression<?> expression) {
        this();
        this.expression = expression;
    }

    public SelectExpressionItem(Expression<?> expression, String alias) {
        this(expression);
        // A null alias string keeps the alias null instead of creating an Alias.
        setAlias(alias == null ? null : new Alias(alias));
    }

    public Expression<?> getExpression() {
        return expression;
    }

    public void setExpression(Expression<?> expression) {
        this.expression = expression;
    }

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public String getAliasName() {
        // Shortcut for the alias text; null when no alias is set.
        return alias == null ? null : alias.getName();
    }

    @Override
    public Class<?> getEgressType() {
        // Falls back to Object.class while no expression is set, otherwise delegates, so an item
        // wrapping an expression of type Long reports Long.
        return expression == null ? Object.class : expression.getEgressType();
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(SelectItemVisitor selectItemVisitor) throws SqlVisitException {
        selectItemVisitor.visit(this);
    }
}
