/*
 * Pairs the table an index is built on with the Index that gives the index name, kind and column
 * names, and passes itself to a StatementVisitor through accept. Both fields stay null after the
 * no-argument constructor until the setters fill them.
 */
package com.telrito.jsqlparser.statement.create.index;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.create.table.Index;

/**
 * CREATE [UNIQUE] INDEX name ON table (columns).
 */
public class CreateIndex implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;
    /**
     * Its index type separates a UNIQUE index from a plain one.
     */
    private Index index;

    public CreateIndex() {
    }

    public CreateIndex(Table table, Index index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Index getIndex() {
        return index;
    }

    public void setIndex(Index index) {
        this.index = index;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
