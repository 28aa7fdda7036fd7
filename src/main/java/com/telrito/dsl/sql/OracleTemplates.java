/*
 * Adopts Querydsl's Oracle dialect and rewrites temporary tables into Oracle's global temporary
 * form.
 */
package com.telrito.dsl.sql;

/**
 * Querydsl's Oracle dialect with the project's DDL members.
 */
public class OracleTemplates extends SQLTemplates {

    public OracleTemplates() {
        this('\\', false);
    }

    public OracleTemplates(boolean quote) {
        this('\\', quote);
    }

    public OracleTemplates(char escape, boolean quote) {
        super(new com.querydsl.sql.OracleTemplates(escape, quote));
    }

    @Override
    public String getDBType() {
        return "oracle";
    }

    @Override
    public String getCreateTable(String tableType, boolean temporary) {
        // The base is asked for a non-temporary prefix so "temporary " is never written; "create "
        // then becomes "create global temporary ". For example, (null, true) gives "create global
        // temporary table ".
        return temporary ? super.getCreateTable(tableType, false).replaceFirst("create ", "create global temporary ")
                : super.getCreateTable(tableType, false);
    }
}
