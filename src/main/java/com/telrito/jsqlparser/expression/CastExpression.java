/*
 * Keeps CAST(expression AS type) as a one-operand expression under the QueryDSL CAST operator. The
 * operand is stored through the inherited setter, while the target ColDataType is held in this
 * class and stays null after the no-argument constructor until setType is called. accept passes
 * the node to the visitor's overload for this class.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.sql.SQLOps;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.create.table.ColDataType;

/**
 * CAST(expression AS type).
 */
public class CastExpression<T> extends UniExpression<T> {
    private static final long serialVersionUID = 1L;
    private ColDataType type;

    public CastExpression() {
        super(SQLOps.CAST);
    }

    public CastExpression(Expression<?> expression, ColDataType type) {
        this();
        setExpression(expression);
        this.type = type;
    }

    public ColDataType getType() {
        return type;
    }

    public void setType(ColDataType type) {
        this.type = type;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
