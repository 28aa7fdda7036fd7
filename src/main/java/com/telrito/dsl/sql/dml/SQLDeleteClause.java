package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryMetadata;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;

import java.sql.Connection;

import javax.inject.Provider;

/**
 * Querydsl's delete clause on the project's configuration, with its metadata and entity readable.
 */
public class SQLDeleteClause extends com.querydsl.sql.dml.AbstractSQLDeleteClause<SQLDeleteClause>
        implements StatementClause<SQLDeleteClause> {

    public SQLDeleteClause(Connection connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
    }

    public SQLDeleteClause(Provider<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
    }

    public QueryMetadata getMetadata() {
        return metadata;
    }

    public RelationalPath<?> getEntity() {
        return entity;
    }
}
