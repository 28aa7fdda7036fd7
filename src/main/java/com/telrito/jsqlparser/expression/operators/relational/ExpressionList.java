/*
 * Holds an ordered list of expressions that can be visited both as an expression and as an items
 * list, so the same object can serve as an IN operand or as one row of values. The two accept
 * methods go to different visitor interfaces, and the caller's choice of visitor decides which one
 * runs.
 */
package com.telrito.jsqlparser.expression.operators.relational;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of expressions, e.g. the values of one row or the operands of IN.
 */
public class ExpressionList extends AbsExpression<Object> implements ItemsList<Object> {
    private static final long serialVersionUID = 1L;
    /**
     * Null after the no-argument constructor; the List constructor keeps the caller's list by
     * reference, so later changes to that list show through here.
     */
    private List<Expression<?>> expressions;

    public ExpressionList() {
        super(Object.class);
    }

    public ExpressionList(List<Expression<?>> expressions) {
        this();
        this.expressions = expressions;
    }

    public ExpressionList(Expression<?>... expressions) {
        // Copies the varargs into a new ArrayList so the list can grow, unlike the fixed-size list
        // that Arrays.asList returns.
        this(new ArrayList<>(Arrays.asList(expressions)));
    }

    public List<Expression<?>> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<Expression<?>> expressions) {
        this.expressions = expressions;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    @Override
    public void accept(ItemsListVisitor itemsListVisitor) throws SqlVisitException {
        itemsListVisitor.visit(this);
    }
}
