/*
 * Builds and runs a DROP statement for one named object, with the object kind passed in as text
 * such as table or view. getSQL writes drop, the kind, an optional IF EXISTS, the
 * override-resolved quoted name, an optional ON target and an optional CASCADE, in that order. The
 * flags are set beforehand through setters. execute runs that text once and wraps any SQLException
 * in a QueryException.
 */
package com.telrito.dsl.sql.ddl;

import com.querydsl.core.QueryException;
import com.querydsl.sql.RelationalPathBase;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.dml.AbstractDMLClause;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * drop &lt;type&gt; [if exists] name [on table] [cascade], for a table, view, index or any other
 * named object.
 */
public class SQLDropClause extends AbstractDMLClause<SQLDropClause> {

    /**
     * Inserted verbatim after drop, so it must already be valid SQL; for example, index gives drop
     * index followed by the name.
     */
    private final String type;
    private final RelationalPathBase<?> entity;
    private RelationalPathBase<?> onEntity;
    private boolean cascade;
    private boolean ifExists;

    public SQLDropClause(String type, Connection conn, Configuration configuration, RelationalPathBase<?> entity) {
        super(conn, configuration);
        this.type = type;
        this.entity = entity;
    }

    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }

    public void setIfExists(boolean ifExists) {
        this.ifExists = ifExists;
    }

    public void setOnEntity(RelationalPathBase<?> onEntity) {
        this.onEntity = onEntity;
    }

    public String getSQL() {
        StringBuilder builder = new StringBuilder("drop ").append(type).append(' ');
        if (ifExists) {
            builder.append("if exists ");
        }
        builder.append(getNameWithSchame(entity.getSchemaAndTable()));
        // Example: type index, entity idx, onEntity t and cascade set yield drop index idx on t
        // cascade, with each name quoted and resolved through overrides.
        if (onEntity != null) {
            builder.append(" on ").append(getNameWithSchame(onEntity.getSchemaAndTable()));
        }
        if (cascade) {
            builder.append(" cascade");
        }
        return builder.toString();
    }

    @Override
    public long execute() {
        try (Statement stmt = connection().createStatement()) {
            stmt.execute(getSQL());
            return 0;
        } catch (SQLException e) {
            throw new QueryException(e.getMessage(), e);
        }
    }
}
