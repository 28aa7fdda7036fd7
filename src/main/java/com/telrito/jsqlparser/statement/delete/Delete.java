/*
 * Holds a parsed DELETE: the target table, an optional boolean-typed WHERE condition and an
 * optional LIMIT. It passes itself to a StatementVisitor through accept.
 */
package com.telrito.jsqlparser.statement.delete;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.Limit;

/**
 * DELETE FROM table [WHERE ...] [LIMIT n].
 */
public class Delete implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;
    /**
     * Typed Expression<Boolean>, so only a condition yielding a boolean fits; null stands for no
     * WHERE clause, which in SQL deletes every row of the table.
     */
    private Expression<Boolean> where;
    /**
     * Null when no LIMIT clause was given; the two-argument constructor leaves it null.
     */
    private Limit limit;

    public Delete() {
    }

    public Delete(Table table, Expression<Boolean> where) {
        this.table = table;
        this.where = where;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Expression<Boolean> getWhere() {
        return where;
    }

    public void setWhere(Expression<Boolean> where) {
        this.where = where;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
