package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;
import com.telrito.jsqlparser.SqlVisitException;

/**
 * An INTERVAL value, kept as the operator (e.g. a date add) and its operands.
 */
public class IntervalExpression extends OperatorExpress<Object> {
    private static final long serialVersionUID = 1L;

    public IntervalExpression(Operator ops) {
        super(ops);
    }

    public IntervalExpression(Operator ops, Expression<?>... exps) {
        super(ops, exps);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
