/*
 * Visitor over the three select body kinds: plain select, set operation list and WITH item, each
 * reached through its accept.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;

public interface SelectVisitor {
    void visit(PlainSelect plainSelect) throws SqlVisitException;

    void visit(SetOperationList setOpList) throws SqlVisitException;

    void visit(WithItem withItem) throws SqlVisitException;
}
