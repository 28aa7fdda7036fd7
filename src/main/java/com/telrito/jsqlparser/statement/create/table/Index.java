/*
 * Describes one index or key of a table by its kind, an optional name and its column names, and is
 * the base that the constraint classes extend.
 */
package com.telrito.jsqlparser.statement.create.table;

import java.io.Serializable;
import java.util.List;

/**
 * An index or key of a table: its name, columns and kind.
 */
public class Index implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum IndexType {
        INDEX,
        UNIQUE_INDEX,
        PRIMARY_KEY,
        FOREIGN_KEY,
        CHECKCONSTRAINT
    }

    /**
     * Defaults to INDEX, so an Index made with the no-argument constructor is a plain index until
     * setIndexType or a subclass constructor changes it.
     */
    private IndexType indexType = IndexType.INDEX;
    private String name;
    private List<String> columnsNames;

    public Index() {
    }

    /**
     * The column list is stored by reference, not copied.
     */
    public Index(IndexType indexType, String name, List<String> columnsNames) {
        this.indexType = indexType;
        this.name = name;
        this.columnsNames = columnsNames;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getColumnsNames() {
        return columnsNames;
    }

    public void setColumnsNames(List<String> columnsNames) {
        this.columnsNames = columnsNames;
    }
}
