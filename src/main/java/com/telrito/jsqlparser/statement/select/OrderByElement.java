/*
 * Describes one ORDER BY entry: the sort expression, its direction and an optional null placement,
 * and passes itself to an OrderByVisitor through accept.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;

import java.io.Serializable;

/**
 * One ORDER BY item: expression, ASC/DESC and optional NULLS FIRST/LAST.
 */
public class OrderByElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum NullOrdering {
        NULLS_FIRST,
        NULLS_LAST
    }

    private Expression<?> expression;
    /**
     * Defaults to ascending, so the no-argument constructor yields an ASC item.
     */
    private boolean asc = true;
    /**
     * Null when neither NULLS FIRST nor NULLS LAST was given.
     */
    private NullOrdering nullOrdering;

    public OrderByElement() {
    }

    public OrderByElement(Expression<?> expression, boolean asc) {
        this.expression = expression;
        this.asc = asc;
    }

    /**
     * The visitor's visit(OrderByElement) does the work; any SqlVisitException it throws passes
     * through.
     */
    public void accept(OrderByVisitor orderByVisitor) throws SqlVisitException {
        orderByVisitor.visit(this);
    }

    public Expression<?> getExpression() {
        return expression;
    }

    public void setExpression(Expression<?> expression) {
        this.expression = expression;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public NullOrdering getNullOrdering() {
        return nullOrdering;
    }

    public void setNullOrdering(NullOrdering nullOrdering) {
        this.nullOrdering = nullOrdering;
    }
}
