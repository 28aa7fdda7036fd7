/*
 * A boolean OR node over any number of child expressions; the constructor only passes the OR
 * operator and the children to MultipleExpression.
 */
package com.telrito.jsqlparser.util.cnfexpression;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.expression.Expression;

import java.util.List;

public final class MultiOrExpression extends MultipleExpression<Boolean> {
    private static final long serialVersionUID = 1L;

    public MultiOrExpression(List<Expression<Boolean>> childlist) {
        super(Ops.OR, childlist);
    }

}
