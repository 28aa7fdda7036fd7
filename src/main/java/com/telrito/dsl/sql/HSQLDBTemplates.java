/*
 * Builds the project's templates on Querydsl's HSQLDB templates with the given escape character
 * and identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's HSQLDB dialect with the project's DDL members.
 */
public class HSQLDBTemplates extends SQLTemplates {

    public HSQLDBTemplates() {
        this('\\', false);
    }

    public HSQLDBTemplates(boolean quote) {
        this('\\', quote);
    }

    public HSQLDBTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.HSQLDBTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "hsqldb";
    }
}
