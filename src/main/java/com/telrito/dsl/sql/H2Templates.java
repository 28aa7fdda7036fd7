/*
 * Builds the project's templates on Querydsl's H2 templates with the given escape character and
 * identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's H2 dialect with the project's DDL members.
 */
public class H2Templates extends SQLTemplates {

    public H2Templates() {
        this('\\', false);
    }

    public H2Templates(boolean quote) {
        this('\\', quote);
    }

    public H2Templates(char escape, boolean quote) {
        super(new com.querydsl.sql.H2Templates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "h2";
    }
}
