/*
 * Adopts Querydsl's MySQL dialect whole through the delegating SQLTemplates constructor and
 * reports the database type "mysql".
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's MySQL dialect with the project's DDL members.
 */
public class MySQLTemplates extends SQLTemplates {

    public MySQLTemplates() {
        this('\\', false);
    }

    public MySQLTemplates(boolean quote) {
        this('\\', quote);
    }

    public MySQLTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.MySQLTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "mysql";
    }
}
