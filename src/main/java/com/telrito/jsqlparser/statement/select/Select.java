/*
 * Top-level SELECT statement: a SelectBody plus an optional list of WITH items. It is both a
 * Statement and an expression, so it has two accept overloads, one for StatementVisitor and one
 * for ExpressionVisitor, each calling that visitor's visit with this object.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

import java.util.List;

/**
 * A SELECT statement: WITH items and the body. It can stand as an expression too.
 */
public class Select extends AbsExpression<Object> implements Statement {
    private static final long serialVersionUID = 1L;
    private SelectBody selectBody;
    /**
     * Null when the statement has no WITH clause; kept apart from the body.
     */
    private List<WithItem> withItemsList;

    public Select() {
        // Passes Object.class to AbsExpression as the declared value type; the one-argument
        // constructor runs this too.
        super(Object.class);
    }

    public Select(SelectBody selectBody) {
        this();
        this.selectBody = selectBody;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    public List<WithItem> getWithItemsList() {
        return withItemsList;
    }

    public void setWithItemsList(List<WithItem> withItemsList) {
        this.withItemsList = withItemsList;
    }
}
