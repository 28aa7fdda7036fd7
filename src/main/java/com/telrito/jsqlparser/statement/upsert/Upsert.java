/*
 * UPSERT statement holding just the target table; accept dispatches it to a StatementVisitor and
 * lets any SqlVisitException pass through.
 */
package com.telrito.jsqlparser.statement.upsert;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

/**
 * UPSERT (the deparser refuses it).
 */
public class Upsert implements Statement {
    private static final long serialVersionUID = 1L;
    /**
     * Target table; null until set by the constructor or setter.
     */
    private Table table;

    public Upsert() {
    }

    public Upsert(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
