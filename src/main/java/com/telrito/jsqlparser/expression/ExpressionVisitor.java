/*
 * Visitor with one callback per expression kind, extending the select-item visitor so that one
 * implementation walks both. Overloads are chosen by the static type of this inside each accept
 * method, so a node reaches the overload of the nearest class that overrides accept, not
 * necessarily its own class.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.Between;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.expression.operators.relational.InExpression;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.statement.select.AllColumns;
import com.telrito.jsqlparser.statement.select.AllTableColumns;
import com.telrito.jsqlparser.statement.select.Select;
import com.telrito.jsqlparser.statement.select.SelectExpressionItem;
import com.telrito.jsqlparser.statement.select.SelectItemVisitor;
import com.telrito.jsqlparser.statement.select.SubSelect;
import com.telrito.jsqlparser.util.cnfexpression.MultipleExpression;

/**
 * A visitor over the expression types.
 */
public interface ExpressionVisitor extends SelectItemVisitor {

    public void visit(NullValue<?> nullValue) throws SqlVisitException;

    public void visit(CastExpression<?> castExpression) throws SqlVisitException;

    /**
     * Reached directly because DateTimeLiteralExpression overrides accept; the results of its
     * valueOf method arrive instead as plain constants.
     */
    public void visit(DateTimeLiteralExpression dateTimeLiteralExpression) throws SqlVisitException;

    /**
     * DefaultValue overrides accept, so the singleton arrives here rather than at the constant
     * overload.
     */
    public void visit(DefaultValue defaultValue) throws SqlVisitException;

    /**
     * Also receives BinaryExpression subclasses such as Assign, which inherit accept from
     * FunctionBase; isUserFunction and getOps tell them apart.
     */
    public void visit(FunctionBase<?> functionBase) throws SqlVisitException;

    public void visit(AnalyticExpression analyticExpression) throws SqlVisitException;

    public void visit(OperatorExpress<?> operatorExpress) throws SqlVisitException;

    public void visit(InExpression inExpression) throws SqlVisitException;

    public void visit(MultiExpressionList multiExpressionList) throws SqlVisitException;

    public void visit(MultipleExpression<?> multipleExpression) throws SqlVisitException;

    public void visit(JdbcNamedParameter jdbcNamedParameter) throws SqlVisitException;

    /**
     * Receives BooleanValue, CharValue, DoubleValue, HexValue and DateValue, which keep the
     * inherited accept; inspect the value or the class to distinguish them.
     */
    public void visit(ConstantExpressionImpl<?> constantExpression) throws SqlVisitException;

    public void visit(Parenthesis<?> parenthesis) throws SqlVisitException;

    @Override
    public void visit(AllTableColumns allTableColumns) throws SqlVisitException;

    public void visit(Column column) throws SqlVisitException;

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) throws SqlVisitException;

    public void visit(SubSelect subSelect) throws SqlVisitException;

    public void visit(Select select) throws SqlVisitException;

    /**
     * CaseExpression declares its own accept and so arrives here.
     */
    public void visit(CaseExpression<?> caseExpression) throws SqlVisitException;

    public void visit(ExpressionList expressionList) throws SqlVisitException;

    public void visit(UserVariable userVariable) throws SqlVisitException;

    public void visit(NumericBind<?> numericBind) throws SqlVisitException;

    public void visit(IntervalExpression intervalExpression) throws SqlVisitException;

    public void visit(KeepExpression keepExpression) throws SqlVisitException;

    public void visit(ValueListExpression valueListExpression) throws SqlVisitException;

    public void visit(RowConstructor rowConstructor) throws SqlVisitException;

    public void visit(OracleHint oracleHints) throws SqlVisitException;

    /**
     * Declared without throws, so implementations of this overload cannot throw the checked
     * SqlVisitException.
     */
    @Override
    public void visit(AllColumns allColumns);

    public void visit(Between between) throws SqlVisitException;

}
