/*
 * Wraps a sub-select as the single operand of the ALL quantifier; getSubSelect casts that operand
 * back to SubSelect.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.statement.select.SubSelect;

public class AllComparisonExpression extends UniExpression<Object> {

    private static final long serialVersionUID = 1L;

    public AllComparisonExpression(SubSelect subSelect) {
        super(Ops.QuantOps.ALL);
        this.setExpression(subSelect);
    }

    public SubSelect getSubSelect() {
        return (SubSelect) getExpression();
    }

}
