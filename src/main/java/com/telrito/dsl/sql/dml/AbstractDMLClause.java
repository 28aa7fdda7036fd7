package com.telrito.dsl.sql.dml;

import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLTemplates;

import java.sql.Connection;

import javax.inject.Provider;

/**
 * Base of the project's DDL and text-built DML clauses (create table/index/view, drop, truncate,
 * execute, load data): configuration, connection and quoted table names. getSQL() is the
 * subclass's own (a String or a List of Strings).
 *
 * @param <C> concrete subtype
 */
public abstract class AbstractDMLClause<C extends AbstractDMLClause<C>> implements StatementClause<C> {

    protected final Configuration configuration;

    private Connection conn;

    private Provider<Connection> connProvider;

    protected AbstractDMLClause(Configuration configuration) {
        this.configuration = configuration;
    }

    protected AbstractDMLClause(Connection connection, Configuration configuration) {
        this(configuration);
        this.conn = connection;
    }

    protected AbstractDMLClause(Provider<Connection> connProvider, Configuration configuration) {
        this(configuration);
        this.connProvider = connProvider;
    }

    public void setConnextion(Connection conn) {
        this.conn = conn;
    }

    public void setConnextionProvider(Provider<Connection> connProvider) {
        this.connProvider = connProvider;
    }

    /**
     * The given connection, else one from the provider; IllegalStateException without either.
     */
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
        return configuration.getTemplates();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getNameWithSchame(SchemaAndTable schemaAndTable) {
        return getNameWithSchame(configuration, schemaAndTable);
    }

    public String getNameWithSchame(String schema, String table) {
        return getNameWithSchame(configuration, new SchemaAndTable(schema, table));
    }

    /**
     * The table name after the configuration's overrides, each part quoted by the templates:
     * schema.table, or table alone without a schema.
     */
    public static String getNameWithSchame(Configuration configuration, SchemaAndTable schemaAndTable) {
        SchemaAndTable st = configuration.getOverride(schemaAndTable);
        SQLTemplates templates = configuration.getTemplates();
        StringBuilder builder = new StringBuilder();
        if (st.getSchema() != null && !st.getSchema().isEmpty()) {
            builder.append(templates.quoteIdentifier(st.getSchema())).append('.');
        }
        return builder.append(templates.quoteIdentifier(st.getTable())).toString();
    }

    @Override
    public abstract long execute();
}
