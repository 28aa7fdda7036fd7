/*
 * Runs Querydsl's DELETE with the project's SQL serializer in place of Querydsl's, so deletes are
 * written under the project's configuration. Also exposes the protected metadata and entity to
 * outside readers.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryMetadata;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLSerializer;

import java.sql.Connection;

import javax.inject.Provider;

/**
 * Querydsl's delete clause on the project's configuration, with its metadata and entity readable.
 */
public class SQLDeleteClause extends com.querydsl.sql.dml.AbstractSQLDeleteClause<SQLDeleteClause>
        implements StatementClause<SQLDeleteClause> {

    private final Configuration projectConfiguration;

    public SQLDeleteClause(Connection connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
    }

    public SQLDeleteClause(Provider<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        super(connection, configuration.getQuerydsl(), entity);
        this.projectConfiguration = configuration;
    }

    @Override
    protected com.querydsl.sql.SQLSerializer createSerializer() {
        // The serializer is built on the project configuration; copying useLiterals keeps the
        // clause's literal setting in effect.
        SQLSerializer serializer = new SQLSerializer(projectConfiguration, true);
        serializer.setUseLiterals(useLiterals);
        return serializer;
    }

    /**
     * Returns the live metadata, so where conditions added later show through it.
     */
    public QueryMetadata getMetadata() {
        return metadata;
    }

    public RelationalPath<?> getEntity() {
        return entity;
    }
}
