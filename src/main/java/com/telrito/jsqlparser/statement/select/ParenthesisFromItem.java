/*
 * Wraps another FROM item as one bracketed item with its own alias, and dispatches itself to a
 * FromItemVisitor through accept.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Alias;

/**
 * A FROM item in brackets: (item) alias.
 */
public class ParenthesisFromItem implements FromItem {
    private static final long serialVersionUID = 1L;
    private FromItem fromItem;
    /**
     * Alias of the bracketed group as a whole, held apart from any alias of the inner item.
     */
    private Alias alias;

    public ParenthesisFromItem() {
    }

    public ParenthesisFromItem(FromItem fromItem) {
        // Leaves the alias null; set it through setAlias.
        this.fromItem = fromItem;
    }

    @Override
    public void accept(FromItemVisitor fromItemVisitor) throws SqlVisitException {
        fromItemVisitor.visit(this);
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public void setFromItem(FromItem fromItem) {
        this.fromItem = fromItem;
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
