/*
 * An operator node with a variable number of children, where the operator (AND or OR in the
 * subclasses) applies across the whole child list. Each child accessor below delegates to the list
 * returned by getExpressionList, so positions follow java.util.List rules. Visitors reach this
 * node through the visit overload for MultipleExpression rather than one per subclass.
 */
package com.telrito.jsqlparser.util.cnfexpression;

import com.querydsl.core.types.Operator;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.expression.OperatorExpress;

import java.util.List;

public abstract class MultipleExpression<T> extends OperatorExpress<T> {
    private static final long serialVersionUID = 1L;

    public MultipleExpression(Operator ops, List<Expression<T>> childlist) {
        // The raw cast lets the typed child list pass to the superclass constructor, whose
        // parameter has a different element type.
        super(ops, (List) childlist);
    }

    public int size() {
        return getExpressionList().size();
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    public Expression<T> getChild(int index) {
        return (Expression<T>) getExpressionList().get(index);
    }

    public Expression<T> removeChild(int index) {
        return (Expression<T>) getExpressionList().remove(index);
    }

    public void setChild(int index, Expression<T> express) {
        getExpressionList().set(index, express);
    }

    /**
     * Returns -1 when the expression is not among the children; matching follows List.indexOf and
     * so uses equals.
     */
    public int getIndex(Expression<T> express) {
        return getExpressionList().indexOf(express);
    }

    public void addChild(int index, Expression<T> express) {
        getExpressionList().add(index, express);
    }
}
