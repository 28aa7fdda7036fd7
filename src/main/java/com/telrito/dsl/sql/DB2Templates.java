/*
 * Builds the project's templates on Querydsl's DB2 templates with the given escape character and
 * identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's DB2 dialect with the project's DDL members.
 */
public class DB2Templates extends SQLTemplates {

    public DB2Templates() {
        this('\\', false);
    }

    public DB2Templates(boolean quote) {
        this('\\', quote);
    }

    public DB2Templates(char escape, boolean quote) {
        super(new com.querydsl.sql.DB2Templates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "db2";
    }
}
