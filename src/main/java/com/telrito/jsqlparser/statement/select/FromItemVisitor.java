/*
 * Declares one visit overload for each concrete FROM item class, so an implementation of
 * FromItem.accept can call the overload for its own type; any overload may throw
 * SqlVisitException.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;

public interface FromItemVisitor {
    void visit(Table tableName) throws SqlVisitException;

    void visit(SubSelect subSelect) throws SqlVisitException;

    void visit(SubJoin subjoin) throws SqlVisitException;

    void visit(LateralSubSelect lateralSubSelect) throws SqlVisitException;

    void visit(ValuesList valuesList) throws SqlVisitException;

    void visit(TableFunction<?> tableFunction) throws SqlVisitException;

    void visit(ParenthesisFromItem parenthesisFromItem) throws SqlVisitException;
}
