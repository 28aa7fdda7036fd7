/*
 * Extends the named-constraint form of Index with the referenced table and its column names; the
 * inherited column list holds the local key columns.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.jsqlparser.schema.Table;

import java.util.List;

/**
 * FOREIGN KEY (columns) REFERENCES table (referenced columns).
 */
public class ForeignKeyIndex extends NamedConstraint {
    private static final long serialVersionUID = 1L;
    private Table table;
    private List<String> referencedColumnNames;

    public ForeignKeyIndex() {
        // Fixes the kind to FOREIGN_KEY at construction; setIndexType stays public, so a caller
        // can still change it afterwards.
        setIndexType(IndexType.FOREIGN_KEY);
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public List<String> getReferencedColumnNames() {
        return referencedColumnNames;
    }

    public void setReferencedColumnNames(List<String> referencedColumnNames) {
        this.referencedColumnNames = referencedColumnNames;
    }
}
