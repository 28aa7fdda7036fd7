/*
 * Collects the parts of a parsed CREATE TABLE statement as plain fields, each set and read through
 * its own setter and getter with no checks between them. accept passes the whole object to a
 * StatementVisitor. Table options are kept in two independent forms, a raw token list and a map
 * keyed by database type, and only the map is guaranteed non-null. Column definitions and an AS
 * select can both be present, since neither setter clears the other.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;
import com.telrito.jsqlparser.statement.select.Select;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * CREATE [options] TABLE [IF NOT EXISTS] table (columns, indexes) [table options]
 * [PARTITIONED BY | PARTITION BY ...] [DISTRIBUTE ON (names)] [AS select].
 */
public class CreateTable implements Statement {
    private static final long serialVersionUID = 1L;
    private Table table;
    /**
     * A LinkedHashSet keeps the option words in the order they were first added and drops repeats,
     * so GLOBAL added twice is kept once.
     */
    private LinkedHashSet<String> createOptionsStrings;
    private boolean ifNotExists;
    private boolean temporary;
    private boolean unlogged;
    /**
     * The wildcard allows column definitions with differing type parameters in one list; the field
     * is null until set, not empty.
     */
    private List<ColumnDefinition<?>> columnDefinitions;
    private List<Index> indexes;
    /**
     * The outer key is the database type, and each inner map keeps option name to value in
     * insertion order; the field starts as an empty map.
     */
    private Map<String, LinkedHashMap<String, String>> dbTypeTableOptionsStrings = new LinkedHashMap<>();
    private List<String> tableOptionsStrings;
    /**
     * The two partition fields are independent, and setting one does not clear or fill the other.
     */
    private PartitionedBy partitionedBy;
    private PartitionBy partitionBy;
    /**
     * Filled for CREATE TABLE ... AS select; it is kept next to the column definitions without any
     * check of which one is present.
     */
    private Select select;
    /**
     * Names from DISTRIBUTE ON (...); the array is stored and returned as given, not copied.
     */
    private String[] distributeNameArray;

    public CreateTable() {
    }

    public CreateTable(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * Words between CREATE and TABLE, e.g. GLOBAL, LOCAL, EXTERNAL.
     */
    public LinkedHashSet<String> getCreateOptionsStrings() {
        return createOptionsStrings;
    }

    public void setCreateOptionsStrings(LinkedHashSet<String> createOptionsStrings) {
        this.createOptionsStrings = createOptionsStrings;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isUnlogged() {
        return unlogged;
    }

    public void setUnlogged(boolean unlogged) {
        this.unlogged = unlogged;
    }

    public List<ColumnDefinition<?>> getColumnDefinitions() {
        return columnDefinitions;
    }

    public void setColumnDefinitions(List<ColumnDefinition<?>> columnDefinitions) {
        this.columnDefinitions = columnDefinitions;
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Index> indexes) {
        this.indexes = indexes;
    }

    /**
     * Table options per database type (the templates' getDBType()); never null.
     */
    public Map<String, LinkedHashMap<String, String>> getDBTypeTableOptionsStrings() {
        return dbTypeTableOptionsStrings;
    }

    public void setDBTypeTableOptionsStrings(Map<String, LinkedHashMap<String, String>> dbTypeTableOptionsStrings) {
        // A null argument is swapped for a fresh empty LinkedHashMap, so callers can iterate the
        // result without a null check; a non-null map is kept by reference.
        this.dbTypeTableOptionsStrings = dbTypeTableOptionsStrings == null ? new LinkedHashMap<>() : dbTypeTableOptionsStrings;
    }

    /**
     * Table option tokens as CreateTableDeParser.getMapFromList pairs them.
     */
    public List<String> getTableOptionsStrings() {
        return tableOptionsStrings;
    }

    public void setTableOptionsStrings(List<String> tableOptionsStrings) {
        this.tableOptionsStrings = tableOptionsStrings;
    }

    public PartitionedBy getPartitionedBy() {
        return partitionedBy;
    }

    public void setPartitionedBy(PartitionedBy partitionedBy) {
        this.partitionedBy = partitionedBy;
    }

    public PartitionBy getPartitionBy() {
        return partitionBy;
    }

    public void setPartitionBy(PartitionBy partitionBy) {
        this.partitionBy = partitionBy;
    }

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public String[] getDistributeNameArray() {
        return distributeNameArray;
    }

    public void setDistributeNameArray(String[] distributeNameArray) {
        this.distributeNameArray = distributeNameArray;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
