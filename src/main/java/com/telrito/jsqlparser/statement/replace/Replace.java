/*
 * Holds only the target table of a REPLACE statement, with no other clause modelled, and passes
 * itself to a StatementVisitor through accept; the table stays null after the no-argument
 * constructor.
 */
package com.telrito.jsqlparser.statement.replace;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

/**
 * REPLACE (the deparser refuses it).
 */
public class Replace implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;

    public Replace() {
    }

    public Replace(Table table) {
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
