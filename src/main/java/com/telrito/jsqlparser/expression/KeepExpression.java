/*
 * Holds the KEEP clause of an aggregate: a ranking name that starts as "DENSE_RANK", a FIRST/LAST
 * choice, and the ORDER BY elements, which are null until set. accept passes the node to the
 * visitor's overload for this class, which reads these three fields.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.select.OrderByElement;

import java.util.List;

/**
 * KEEP (DENSE_RANK FIRST|LAST ORDER BY ...) of an aggregate.
 */
public class KeepExpression extends AbsExpression<Object> {
    private static final long serialVersionUID = 1L;
    private String name = "DENSE_RANK";
    /**
     * True means FIRST and false means LAST; it defaults to false, so a node made with the
     * no-argument constructor means LAST until setFirst(true) is called.
     */
    private boolean first;
    private List<OrderByElement> orderByElements;

    public KeepExpression() {
        super(Object.class);
    }

    public KeepExpression(boolean first) {
        this();
        this.first = first;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
