/*
 * Names a column, optionally tied to a Table, and turns the pair into qualified text. The column
 * name is stored without its quotes and the table is kept by reference. getFullyQualifiedName uses
 * the table's alias in preference to its full name, so the prefix matches what a query that
 * aliases the table would use.
 */
package com.telrito.jsqlparser.schema;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.AbsExpression;
import com.telrito.jsqlparser.expression.ExpressionVisitor;

/**
 * A column, optionally qualified by its table (or the table's alias).
 */
public class Column extends AbsExpression<Object> implements MultiPartName {
    private static final long serialVersionUID = 1L;
    private Table table;
    private String columnName;

    public Column() {
        super(Object.class);
    }

    public Column(String columnName) {
        this(null, columnName);
    }

    public Column(Table table, String columnName) {
        this();
        setTable(table);
        setColumnName(columnName);
    }

    public Column(Class<?> type, Table table, String columnName) {
        this(table, columnName);
        // The value class is set after the names through setEgressType, the same call that setType
        // makes.
        setEgressType(type);
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The name is stored without its surrounding quotes.
     */
    public void setColumnName(String columnName) {
        this.columnName = stringWithoutQuote(columnName);
    }

    public void setType(Class<?> type) {
        setEgressType(type);
    }

    /**
     * The table's alias when it has one, else its full name, then the column: "t.a".
     */
    @Override
    public String getFullyQualifiedName() {
        String prefix = null;
        if (table != null) {
            // Table "orders" with alias "o" and column "id" gives the prefix "o"; with no alias
            // the prefix is "orders".
            prefix = table.getTableAlias() != null ? table.getTableAlias() : table.getFullyQualifiedName();
        }
        // A null or empty prefix gives the bare column name, so a column with no table prints "id"
        // rather than "null.id" or ".id".
        return prefix == null || prefix.isEmpty() ? columnName : prefix + "." + columnName;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }
}
