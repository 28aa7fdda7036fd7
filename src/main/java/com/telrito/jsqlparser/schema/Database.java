/*
 * Holds a database (catalog) name as one part of a qualified name. getFullyQualifiedName, and
 * through it toString, return an empty string when no name is set, so an unset name adds nothing
 * rather than "null" when concatenated.
 */
package com.telrito.jsqlparser.schema;

/**
 * A database (catalog) name in front of a schema.
 */
public class Database implements MultiPartName {
    private static final long serialVersionUID = 1L;
    private String databaseName;

    public Database() {
    }

    public Database(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public String getFullyQualifiedName() {
        return databaseName == null ? "" : databaseName;
    }

    @Override
    public String toString() {
        return getFullyQualifiedName();
    }
}
