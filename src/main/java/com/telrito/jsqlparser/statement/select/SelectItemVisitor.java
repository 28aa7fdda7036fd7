package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

/**
 * Visitor over the three select-item kinds; only the AllColumns method declares no
 * SqlVisitException.
 */
public interface SelectItemVisitor {
    void visit(AllColumns allColumns);

    void visit(AllTableColumns allTableColumns) throws SqlVisitException;

    void visit(SelectExpressionItem selectExpressionItem) throws SqlVisitException;
}
