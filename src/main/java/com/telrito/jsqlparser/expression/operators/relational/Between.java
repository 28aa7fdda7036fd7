/*
 * Models a BETWEEN test under the QueryDSL BETWEEN operator with Boolean as its value type. The
 * tested value and the two bounds are kept in fields of this class rather than in the inherited
 * operand list. getExpressionList is overridden to build the operand list from those fields on
 * each call, so code that walks operands through that accessor sees left, start and end in that
 * order. accept passes the node to the visitor's overload for this class.
 */
package com.telrito.jsqlparser.expression.operators.relational;

import com.google.common.collect.ImmutableList;
import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.expression.OperatorExpress;

import java.util.List;

/**
 * left BETWEEN start AND end.
 */
public class Between extends OperatorExpress<Boolean> {
    private static final long serialVersionUID = 1L;
    private Expression<?> leftExpression;
    private Expression<?> betweenExpressionStart;
    private Expression<?> betweenExpressionEnd;

    public Between() {
        super(Ops.BETWEEN);
    }

    public Between(Expression<?> leftExpression, Expression<?> start, Expression<?> end) {
        this();
        this.leftExpression = leftExpression;
        this.betweenExpressionStart = start;
        this.betweenExpressionEnd = end;
    }

    public Expression<?> getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(Expression<?> leftExpression) {
        this.leftExpression = leftExpression;
    }

    public Expression<?> getBetweenExpressionStart() {
        return betweenExpressionStart;
    }

    public void setBetweenExpressionStart(Expression<?> betweenExpressionStart) {
        this.betweenExpressionStart = betweenExpressionStart;
    }

    public Expression<?> getBetweenExpressionEnd() {
        return betweenExpressionEnd;
    }

    public void setBetweenExpressionEnd(Expression<?> betweenExpressionEnd) {
        this.betweenExpressionEnd = betweenExpressionEnd;
    }

    @Override
    public List<Expression<?>> getExpressionList() {
        // ImmutableList.of rejects null elements, so calling this before all three parts are set
        // throws NullPointerException. The returned list cannot be modified, so operands are
        // changed only through the three setters.
        return ImmutableList.of(leftExpression, betweenExpressionStart, betweenExpressionEnd);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
