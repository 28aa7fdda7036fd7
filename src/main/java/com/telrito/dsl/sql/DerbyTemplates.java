/*
 * Builds the project's templates on Querydsl's Derby templates with the given escape character and
 * identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's Derby dialect with the project's DDL members.
 */
public class DerbyTemplates extends SQLTemplates {

    public DerbyTemplates() {
        this('\\', false);
    }

    public DerbyTemplates(boolean quote) {
        this('\\', quote);
    }

    public DerbyTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.DerbyTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "derby";
    }
}
