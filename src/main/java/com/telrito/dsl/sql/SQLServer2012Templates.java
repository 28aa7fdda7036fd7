/*
 * Adopts Querydsl's SQL Server 2012 dialect whole and reports the database type "sqlserver", the
 * same key the 2005 and 2008 dialects report, so they share per-database settings.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's SQLServer2012 dialect with the project's DDL members.
 */
public class SQLServer2012Templates extends SQLTemplates {

    public SQLServer2012Templates() {
        this('\\', false);
    }

    public SQLServer2012Templates(boolean quote) {
        this('\\', quote);
    }

    public SQLServer2012Templates(char escape, boolean quote) {
        super(new com.querydsl.sql.SQLServer2012Templates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "sqlserver";
    }
}
