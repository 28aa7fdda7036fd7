package com.telrito.jsqlparser.expression.operators.relational;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * The values of an INSERT or the right side of IN: an expression list, several lists or a sub-select.
 */
public interface ItemsList<T> {
    void accept(ItemsListVisitor itemsListVisitor) throws SqlVisitException;
}
