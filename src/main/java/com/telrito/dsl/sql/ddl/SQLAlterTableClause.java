/*
 * Holds the schema and table name of an ALTER TABLE clause, both quoted through the dialect's
 * templates. It binds the clause either to a fixed JDBC connection or to a connection provider.
 * The 3-argument constructors pass a null schema to the 4-argument ones, which set the names
 * through the protected constructor.
 */
package com.telrito.dsl.sql.ddl;

import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.SQLBindings;
import com.telrito.dsl.sql.dml.AbstractSQLClause;

import java.sql.Connection;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Provider;

public class SQLAlterTableClause extends AbstractSQLClause<SQLAlterTableClause> {
    @Nullable
    private final String schema;

    private final String table;

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /**
     * Both names pass through quoteIdentifier here, so getSchema and getTable return the
     * dialect-quoted forms, not the raw arguments; a null schema from the shorter constructors is
     * also handed to quoteIdentifier.
     */
    protected SQLAlterTableClause(Configuration c, String schema, String table) {
        super(c);
        this.table = getTemplates().quoteIdentifier(table);
        this.schema = getTemplates().quoteIdentifier(schema);
    }

    public SQLAlterTableClause(Connection conn, Configuration c, String schema, String table) {
        this(c, schema, table);
        setConnextion(conn);
    }

    public SQLAlterTableClause(Provider<Connection> connProvider, Configuration c, String schema, String table) {
        this(c, schema, table);
        setConnextionProvider(connProvider);
    }

    public SQLAlterTableClause(Connection conn, Configuration c, String table) {
        this(conn, c, null, table);
    }

    public SQLAlterTableClause(Provider<Connection> connProvider, Configuration c, String table) {
        this(connProvider, c, null, table);
    }

    @Override
    public long execute() {
        return 0;
    }

    @Override
    public void clear() {

    }

    @Override
    public List<SQLBindings> getSQL() {
        return null;
    }

    @Override
    public int getBatchCount() {
        return 0;
    }
}
