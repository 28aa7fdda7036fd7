/*
 * Holds only the target table of a parsed ALTER statement and passes itself to a StatementVisitor
 * through accept; the table stays null after the no-argument constructor until setTable fills it.
 */
package com.telrito.jsqlparser.statement.alter;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

/**
 * ALTER TABLE (the deparser refuses it).
 */
public class Alter implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;

    public Alter() {
    }

    public Alter(Table table) {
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
