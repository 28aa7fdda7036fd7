/*
 * Adapts Querydsl's SQLite templates to the project's SQLTemplates by wrapping one built with the
 * given escape character and quoting flag.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's SQLite dialect with the project's DDL members.
 */
public class SQLiteTemplates extends SQLTemplates {

    public SQLiteTemplates() {
        this('\\', false);
    }

    public SQLiteTemplates(boolean quote) {
        this('\\', quote);
    }

    public SQLiteTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.SQLiteTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        // Fixed dialect key reported for this template set.
        return "sqlite";
    }
}
