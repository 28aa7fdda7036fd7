/*
 * Adopts Querydsl's SQL Server 2005 dialect whole and reports the database type "sqlserver", the
 * same key the 2008 and 2012 dialects report, so they share per-database settings.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's SQLServer2005 dialect with the project's DDL members.
 */
public class SQLServer2005Templates extends SQLTemplates {

    public SQLServer2005Templates() {
        this('\\', false);
    }

    public SQLServer2005Templates(boolean quote) {
        this('\\', quote);
    }

    public SQLServer2005Templates(char escape, boolean quote) {
        super(new com.querydsl.sql.SQLServer2005Templates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "sqlserver";
    }
}
