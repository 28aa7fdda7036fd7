package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Ops;
import com.telrito.jsqlparser.SqlVisitException;

import java.util.List;

/**
 * A "case" clause. Can be of type [CASE WHEN column=2 THEN 'a' ELSE 'b' END] or [CASE column WHEN 2 THEN 'a' ELSE 'b'
 * END]. The switchExpression can be null for the first style and not null for the second one.
 */
public class CaseExpression<T> extends OperatorExpress<T> {

    private static final long serialVersionUID = 1L;
    private Expression<?> switchExpression;
    private List<WhenClause<T>> whenClauses;
    private Expression<T> elseExpression;

    /**
     * Starts as the searched form; setSwitchExpression resets the operator.
     */
    public CaseExpression() {
        super(Ops.CASE);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    public Expression<?> getSwitchExpression() {
        return switchExpression;
    }

    public void setSwitchExpression(Expression<?> switchExpression) {

        this.switchExpression = switchExpression;
        // A null switch expression selects the searched form (CASE WHEN cond), otherwise the
        // simple form (CASE expr WHEN value).
        setOps(switchExpression == null ? Ops.CASE : Ops.CASE_EQ);
    }

    public Expression<?> getElseExpression() {
        return elseExpression;
    }

    public void setElseExpression(Expression<T> elseExpression) {
        this.elseExpression = elseExpression;
    }

    public List<WhenClause<T>> getWhenClauses() {
        return whenClauses;
    }

    public void setWhenClauses(List<WhenClause<T>> whenClauses) {
        this.whenClauses = whenClauses;
    }

}
