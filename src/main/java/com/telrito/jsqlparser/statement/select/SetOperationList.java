/*
 * Combines select bodies with set operators, operation i standing between select i and select i +
 * 1. The ORDER BY, LIMIT and OFFSET held here belong to the list as a whole, apart from those of
 * any PlainSelect inside it. accept hands the whole list to a SelectVisitor.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

import java.util.List;

/**
 * Selects joined by set operators: operation i stands between select i and select i + 1.
 */
public class SetOperationList implements SelectBody {
    private static final long serialVersionUID = 1L;
    /**
     * Not checked against operations; e.g. three selects pair with two operations, operation 0
     * sitting between selects 0 and 1.
     */
    private List<SelectBody> selects;
    private List<SetOperation> operations;
    private List<OrderByElement> orderByElements;
    private Limit limit;
    private Offset offset;

    public SetOperationList() {
    }

    public SetOperationList(List<SelectBody> selects, List<SetOperation> operations) {
        // Stores both lists as given, without copying them or comparing their sizes.
        this.selects = selects;
        this.operations = operations;
    }

    @Override
    public void accept(SelectVisitor selectVisitor) throws SqlVisitException {
        selectVisitor.visit(this);
    }

    public List<SelectBody> getSelects() {
        return selects;
    }

    public void setSelects(List<SelectBody> selects) {
        this.selects = selects;
    }

    public List<SetOperation> getOperations() {
        return operations;
    }

    public void setOperations(List<SetOperation> operations) {
        this.operations = operations;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public void setOffset(Offset offset) {
        this.offset = offset;
    }
}
