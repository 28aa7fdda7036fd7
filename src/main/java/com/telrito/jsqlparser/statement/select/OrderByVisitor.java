/*
 * Callback for an ORDER BY item, called by OrderByElement.accept.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

public interface OrderByVisitor {
    void visit(OrderByElement orderBy) throws SqlVisitException;
}
