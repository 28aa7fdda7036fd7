/*
 * Collects several ExpressionList rows, for example the rows of a multi-row VALUES, and can be
 * visited as an expression or as an items list. Unlike ExpressionList, the no-argument constructor
 * starts with an empty ArrayList, so addExpressionList works right after construction.
 */
package com.telrito.jsqlparser.expression.operators.relational;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Several expression lists, e.g. the rows of a multi-row VALUES.
 */
public class MultiExpressionList extends AbsExpression<Object> implements ItemsList<Object> {
    private static final long serialVersionUID = 1L;
    private List<ExpressionList> exprList;

    public MultiExpressionList() {
        super(Object.class);
        exprList = new ArrayList<>();
    }

    public MultiExpressionList(ExpressionList... rows) {
        this();
        exprList.addAll(Arrays.asList(rows));
    }

    public List<ExpressionList> getExprList() {
        return exprList;
    }

    /**
     * Replaces the held list with the caller's own list, and addExpressionList then adds to it, so
     * if an unmodifiable list is passed here, later adds throw.
     */
    public void setExprList(List<ExpressionList> exprList) {
        this.exprList = exprList;
    }

    public void addExpressionList(ExpressionList el) {
        exprList.add(el);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(ItemsListVisitor itemsListVisitor) throws SqlVisitException {
        itemsListVisitor.visit(this);
    }
}
