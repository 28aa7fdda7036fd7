/*
 * Bridges Querydsl's SQL clause base to the project's Configuration. The super constructor
 * receives the wrapped Querydsl configuration, while the project one is kept for getTemplates and
 * getConfiguration. connection() resolves the connection lazily, so it can be set directly or
 * supplied as a provider after construction.
 */
package com.telrito.dsl.sql.dml;

import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLTemplates;

import java.sql.Connection;

import javax.inject.Provider;

/**
 * Querydsl's clause base with the project's configuration, a connection that can be set after
 * construction, and the templates at hand.
 *
 * @param <C> concrete subtype
 */
public abstract class AbstractSQLClause<C extends AbstractSQLClause<C>> extends com.querydsl.sql.dml.AbstractSQLClause<C>
        implements StatementClause<C> {

    private final Configuration projectConfiguration;

    private Connection conn;

    private Provider<Connection> connProvider;

    public AbstractSQLClause(Configuration configuration) {
        super(configuration.getQuerydsl());
        this.projectConfiguration = configuration;
    }

    public void setConnextion(Connection conn) {
        this.conn = conn;
    }

    public void setConnextionProvider(Provider<Connection> connProvider) {
        this.connProvider = connProvider;
    }

    /**
     * Uses the set connection first; otherwise it calls the provider once and caches the result.
     * Throws IllegalStateException when neither a connection nor a provider exists.
     */
    @Override
    public Connection connection() {
        if (conn == null) {
            if (connProvider == null) {
                throw new IllegalStateException("No connection provided");
            }
            conn = connProvider.get();
        }
        return conn;
    }

    public SQLTemplates getTemplates() {
        return projectConfiguration.getTemplates();
    }

    public Configuration getConfiguration() {
        return projectConfiguration;
    }
}
