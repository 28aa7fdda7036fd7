/*
 * VALUES rows used as a FROM item: a MultiExpressionList of rows plus an alias naming the row set
 * as a whole, dispatched to a FromItemVisitor through accept.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;

/**
 * VALUES rows used as a FROM item (the deparser refuses it).
 */
public class ValuesList implements FromItem {
    private static final long serialVersionUID = 1L;
    /**
     * The rows; null until set through the constructor or setter.
     */
    private MultiExpressionList multiExpressionList;
    /**
     * Alias of the VALUES table; null when none is given.
     */
    private Alias alias;

    public ValuesList() {
    }

    public ValuesList(MultiExpressionList multiExpressionList) {
        this.multiExpressionList = multiExpressionList;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public MultiExpressionList getMultiExpressionList() {
        return multiExpressionList;
    }

    public void setMultiExpressionList(MultiExpressionList multiExpressionList) {
        this.multiExpressionList = multiExpressionList;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public void setAlias(Alias alias) {
        this.alias = alias;
    }
}
