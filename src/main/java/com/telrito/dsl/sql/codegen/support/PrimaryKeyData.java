package com.telrito.dsl.sql.codegen.support;

/**
 * The primary key of a table: constraint name and columns.
 */
public class PrimaryKeyData {

    private final String name;

    private final String[] columns;

    public PrimaryKeyData(String name, String[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
