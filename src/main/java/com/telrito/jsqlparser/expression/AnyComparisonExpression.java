/*
 * Wraps a sub-select as the operand of the ANY quantifier and records whether the query wrote ANY
 * or SOME; both spellings use the same operator.
 */
package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.statement.select.SubSelect;

public class AnyComparisonExpression extends UniExpression<Object> {

    private static final long serialVersionUID = 1L;
    private final AnyType anyType;

    public AnyComparisonExpression(AnyType anyType, SubSelect subSelect) {
        super(Ops.QuantOps.ANY);
        this.anyType = anyType;
        this.setExpression(subSelect);
    }

    public SubSelect getSubSelect() {
        return (SubSelect) getExpression();
    }

    public AnyType getAnyType() {
        return anyType;
    }

}
