/*
 * Builds the project's templates on Querydsl's CUBRID templates with the given escape character
 * and identifier quoting. The shorter constructors pass backslash and, unless told otherwise, no
 * quoting.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's CUBRID dialect with the project's DDL members.
 */
public class CUBRIDTemplates extends SQLTemplates {

    public CUBRIDTemplates() {
        this('\\', false);
    }

    public CUBRIDTemplates(boolean quote) {
        this('\\', quote);
    }

    public CUBRIDTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.CUBRIDTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "cubrid";
    }
}
