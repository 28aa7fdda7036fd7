/*
 * Holds the parts of a named window or aggregate call as plain mutable fields that a parser or
 * builder fills in and an ExpressionVisitor reads back. The function name goes to FunctionBase.
 * The argument, offset, default value, DISTINCT flag, ordering, KEEP clause and partition list are
 * each kept here, and each stays null or false until set. accept hands the node to the visitor's
 * overload for this class, so the SQL for it is produced by what the visitor does with these
 * fields.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.statement.select.OrderByElement;

import java.util.List;

/**
 * A window or aggregate function by name: sum, count, avg, min, max, lead, lag, row_number, rank,
 * dense_rank, ntile, percentile_cont; with OVER (PARTITION BY ... ORDER BY ...), KEEP or WITHIN GROUP.
 */
public class AnalyticExpression extends FunctionBase<Object> {
    private static final long serialVersionUID = 1L;

    /**
     * The single argument of the call; the no-argument and name-only constructors leave it null.
     */
    private Expression<?> expression;
    private Expression<?> offset;
    private Expression<?> defaultValue;
    private boolean distinct;
    private List<OrderByElement> orderByElements;
    private KeepExpression keep;
    private ExpressionList partitionExpressionList;
    /**
     * Starts as OVER, so a node built without a call to setType is treated as the OVER form.
     */
    private AnalyticType type = AnalyticType.OVER;

    public AnalyticExpression() {
        // The cast picks FunctionBase's String constructor for the null name, so the node starts
        // without a function name.
        super((String) null);
    }

    public AnalyticExpression(String funcName) {
        super(funcName);
    }

    public AnalyticExpression(String funcName, Expression<?> expression) {
        super(funcName);
        this.expression = expression;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    public Expression<?> getExpression() {
        return expression;
    }

    public void setExpression(Expression<?> expression) {
        this.expression = expression;
    }

    public Expression<?> getOffset() {
        return offset;
    }

    public void setOffset(Expression<?> offset) {
        this.offset = offset;
    }

    public Expression<?> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression<?> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public void setOrderByElements(List<OrderByElement> orderByElements) {
        this.orderByElements = orderByElements;
    }

    public KeepExpression getKeep() {
        return keep;
    }

    public void setKeep(KeepExpression keep) {
        this.keep = keep;
    }

    public ExpressionList getPartitionExpressionList() {
        return partitionExpressionList;
    }

    public void setPartitionExpressionList(ExpressionList partitionExpressionList) {
        this.partitionExpressionList = partitionExpressionList;
    }

    public AnalyticType getType() {
        return type;
    }

    public void setType(AnalyticType type) {
        this.type = type;
    }
}
