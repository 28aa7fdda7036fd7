/*
 * Represents a named bind parameter with Object as its value class. toString puts a colon before
 * the name, so a parameter named id prints ":id" and one with no name prints ":null". accept
 * passes the node to the visitor's overload for this class.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * A named parameter ":name".
 */
public class JdbcNamedParameter extends AbsExpression<Object> {
    private static final long serialVersionUID = 1L;
    private String name;

    public JdbcNamedParameter() {
        super(Object.class);
    }

    public JdbcNamedParameter(String name) {
        this();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return ":" + name;
    }
}
