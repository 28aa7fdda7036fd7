/*
 * Builds the project's templates on Querydsl's Firebird templates with the given escape character
 * and identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's Firebird dialect with the project's DDL members.
 */
public class FirebirdTemplates extends SQLTemplates {

    public FirebirdTemplates() {
        this('\\', false);
    }

    public FirebirdTemplates(boolean quote) {
        this('\\', quote);
    }

    public FirebirdTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.FirebirdTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "firebird";
    }
}
