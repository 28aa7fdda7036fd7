/*
 * Adopts Querydsl's SQL Server 2008 dialect whole and reports the database type "sqlserver", the
 * same key the 2005 and 2012 dialects report, so they share per-database settings.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's SQLServer2008 dialect with the project's DDL members.
 */
public class SQLServer2008Templates extends SQLTemplates {

    public SQLServer2008Templates() {
        this('\\', false);
    }

    public SQLServer2008Templates(boolean quote) {
        this('\\', quote);
    }

    public SQLServer2008Templates(char escape, boolean quote) {
        super(new com.querydsl.sql.SQLServer2008Templates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "sqlserver";
    }
}
