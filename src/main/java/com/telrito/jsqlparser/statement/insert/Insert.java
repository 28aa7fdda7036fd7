/*
 * Holds a parsed INSERT: optional WITH items, the target table, the OVERWRITE flag, partition
 * expressions, target columns, and the source rows as either an items list or a select body.
 * invalidOverwrite enforces the one rule the class knows, that OVERWRITE needs a select source.
 * accept passes the object to a StatementVisitor.
 */
package com.telrito.jsqlparser.statement.insert;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Expression;
import com.telrito.jsqlparser.expression.operators.relational.ExpressionList;
import com.telrito.jsqlparser.expression.operators.relational.ItemsList;
import com.telrito.jsqlparser.expression.operators.relational.MultiExpressionList;
import com.telrito.jsqlparser.schema.Column;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.SelectBody;
import com.telrito.jsqlparser.statement.select.WithItem;

import java.util.List;

/**
 * [WITH ...] INSERT [OVERWRITE] INTO table [PARTITION (...)] [(columns)] VALUES ... | select.
 * The values are the items list (one row, several rows or a sub-select) or the select body.
 */
public class Insert implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;
    private boolean overwrite;
    private List<WithItem> withList;
    /**
     * Null when no column list follows the table.
     */
    private List<Column> columns;
    /**
     * The wildcard lets partition entries be expressions of different value types; the list is
     * null without a PARTITION clause.
     */
    private List<Expression<?>> partitionExpressionList;
    /**
     * Its runtime class decides invalidOverwrite: an ExpressionList or MultiExpressionList counts
     * as VALUES rows, while null or any other ItemsList does not.
     */
    private ItemsList<?> itemsList;
    private SelectBody selectBody;

    public Insert() {
    }

    public Insert(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * OVERWRITE takes its rows from a select only: with VALUES rows it is invalid.
     */
    public boolean invalidOverwrite() {
        // For example, overwrite true with a two-row MultiExpressionList returns true; overwrite
        // true with itemsList null and a selectBody set returns false; overwrite false returns
        // false whatever the items are.
        return overwrite && (itemsList instanceof ExpressionList || itemsList instanceof MultiExpressionList);
    }

    public List<WithItem> getWithList() {
        return withList;
    }

    public void setWithList(List<WithItem> withList) {
        this.withList = withList;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<Expression<?>> getPartitionExpressionList() {
        return partitionExpressionList;
    }

    public void setPartitionExpressionList(List<Expression<?>> partitionExpressionList) {
        this.partitionExpressionList = partitionExpressionList;
    }

    public ItemsList<?> getItemsList() {
        return itemsList;
    }

    public void setItemsList(ItemsList<?> itemsList) {
        this.itemsList = itemsList;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    public void setSelectBody(SelectBody selectBody) {
        this.selectBody = selectBody;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
