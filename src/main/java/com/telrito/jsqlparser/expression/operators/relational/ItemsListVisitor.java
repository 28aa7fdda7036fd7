package com.telrito.jsqlparser.expression.operators.relational;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.select.SubSelect;

/**
 * Has one visit overload for each ItemsList form: sub-select, single list and multi-row list.
 * ExpressionList and MultiExpressionList each call the overload for their own class.
 */
public interface ItemsListVisitor {
    void visit(SubSelect subSelect) throws SqlVisitException;

    void visit(ExpressionList expressionList) throws SqlVisitException;

    void visit(MultiExpressionList multiExprList) throws SqlVisitException;
}
