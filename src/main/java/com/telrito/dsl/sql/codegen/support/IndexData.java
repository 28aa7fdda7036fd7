package com.telrito.dsl.sql.codegen.support;

/**
 * An index of a table: its name (null for a generated one), columns and uniqueness.
 */
public class IndexData {

    private final String name;

    private final String[] columns;

    private boolean unique;

    public IndexData(String name, String[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
