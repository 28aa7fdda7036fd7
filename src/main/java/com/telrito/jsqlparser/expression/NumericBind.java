/*
 * Represents a positional bind written as a colon and its number: NumericBind(3) prints ":3", and
 * the no-argument constructor leaves bindId at 0, which prints ":0". The value class is
 * Object.class whatever T is.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * A numbered bind ":1".
 */
public class NumericBind<T> extends AbsExpression<T> {
    private static final long serialVersionUID = 1L;
    private int bindId;

    public NumericBind() {
        super(Object.class);
    }

    public NumericBind(int bindId) {
        this();
        this.bindId = bindId;
    }

    public int getBindId() {
        return bindId;
    }

    public void setBindId(int bindId) {
        this.bindId = bindId;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return ":" + bindId;
    }
}
