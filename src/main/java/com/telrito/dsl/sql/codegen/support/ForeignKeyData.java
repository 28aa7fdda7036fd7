/*
 * Collects one foreign key: the name, parent schema and table are fixed at construction, and
 * column pairs are appended through add.
 */
package com.telrito.dsl.sql.codegen.support;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key: constraint name, the referenced (parent) schema and table, and the column pairs.
 */
public class ForeignKeyData {

    private final String name;

    private final String schema;

    private final String table;

    private final List<String> foreignColumns = new ArrayList<>();

    private final List<String> parentColumns = new ArrayList<>();

    public ForeignKeyData(String name, String schema, String table) {
        this.name = name;
        this.schema = schema;
        this.table = table;
    }

    /**
     * Appends to both lists together, so index i of getForeignColumns pairs with index i of
     * getParentColumns; duplicate pairs are kept.
     */
    public void add(String foreignColumn, String parentColumn) {
        foreignColumns.add(foreignColumn);
        parentColumns.add(parentColumn);
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /**
     * Returns the live list, so a caller's changes show up here.
     */
    public List<String> getForeignColumns() {
        return foreignColumns;
    }

    public List<String> getParentColumns() {
        return parentColumns;
    }
}
