/*
 * Collects the columns of a partitioned-by clause and renders them as "partitioned by (...)" text.
 * Each column contributes only its getRowTypeWithName output, that is name, type and optional size
 * and precision, with no constraints. The list stays mutable so columns can be added after
 * construction.
 */
package com.telrito.dsl.sql.codegen.support;

import com.google.common.base.Joiner;
import com.telrito.dsl.sql.SQLTemplates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@code PartitionedByTable} defines the structure of a partitioned table
 */
public class PartitionedByTable {

    private List<ColumnData> columns;
    /**
     * Separator shared with SQLTemplates.JOINER.
     */
    public static final Joiner JOINER = SQLTemplates.JOINER;

    public PartitionedByTable() {
        columns = new ArrayList<>();
    }

    /**
     * Copies the arguments into an ArrayList, because the fixed-size Arrays.asList result would
     * reject addColumn.
     */
    public PartitionedByTable(ColumnData... cols) {
        columns = new ArrayList<>(Arrays.asList(cols));
    }

    public void addColumn(ColumnData c) {
        columns.add(c);
    }

    public List<ColumnData> getColumns() {
        return columns;
    }

    /**
     * Stores the given list itself, so a later addColumn mutates it, and an unmodifiable list
     * would make addColumn throw.
     */
    public void setColumns(List<ColumnData> cs) {
        columns = cs;
    }

    /**
     * Example: columns dt string and hour int give "partitioned by (dt string", the joiner
     * separator, then "hour int)"; an empty list gives "partitioned by ()".
     */
    public String toListString(SQLTemplates template) {
        StringBuilder sql = new StringBuilder("partitioned by (");
        List<String> colNames = new ArrayList<>(columns.size());
        for (ColumnData col : columns) {
            colNames.add(col.getRowTypeWithName(template));
        }
        JOINER.appendTo(sql, colNames);
        sql.append(")");
        return sql.toString();
    }
}
