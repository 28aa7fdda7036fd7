/*
 * Builds and runs one CREATE INDEX statement for an IndexData on a schema-qualified table.
 * setIndex has to be called first, giving the index and the sequence number used to name it when
 * it has no name of its own. getSQL picks a unique or plain CREATE INDEX prefix from the dialect
 * templates. It then appends the index name, the templates' ON text, the table and the quoted
 * column list. SQLCreateTableClause builds these with a null connection only to get the SQL text,
 * while execute runs that text on a Statement from the base class's connection and returns 0.
 */
package com.telrito.dsl.sql.ddl;

import com.google.common.base.Joiner;
import com.querydsl.core.QueryException;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLTemplates;
import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.sql.codegen.support.IndexData;
import com.telrito.dsl.sql.dml.AbstractDMLClause;
import com.telrito.jsqlparser.util.SelectUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Nullable;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLCreateIndexCause extends AbstractDMLClause<SQLCreateIndexCause> {

    private static final Logger logger = LoggerFactory.getLogger(SQLCreateIndexCause.class);
    /**
     * Same ", " joiner as SQLCreateTableClause, so column lists are formatted alike in both kinds
     * of statement.
     */
    public static final Joiner COMMA_JOINER = SQLCreateTableClause.COMMA_JOINER;


    @Nullable
    private SchemaAndTable schmalTable;

    private IndexData index;
    /**
     * Read only when the index has no name; it stays 0 until setIndex is called.
     */
    private int id = 0;

    public IndexData getIndex() {
        return index;
    }

    /**
     * Precondition for getSQL, execute and toString, which all read the index.
     */
    public void setIndex(IndexData index, int i) {
        this.index = index;
        this.id = i;
    }

    protected SQLCreateIndexCause(Configuration c, SchemaAndTable sTable) {
        super(c);
        this.schmalTable = sTable;
    }

    public SQLCreateIndexCause(Connection conn, Configuration c, SchemaAndTable sTable) {
        this(c, sTable);
        setConnextion(conn);
    }

    public SQLCreateIndexCause(Connection conn, Configuration c, @Nullable String schema, String table) {
        this(c, new SchemaAndTable(schema, table));
        setConnextion(conn);
    }

    public SQLCreateIndexCause(Provider<Connection> conn, Configuration c, SchemaAndTable sTable) {
        this(c, sTable);
        setConnextionProvider(conn);
    }

    public SQLCreateIndexCause(Provider<Connection> connProvider, Configuration c, @Nullable String schema, String table) {
        this(c, new SchemaAndTable(schema, table));
        setConnextionProvider(connProvider);
    }

    // Unnamed indexes are named after the table plus a sequence number
    private String getIndexName() {
        // Example: an unnamed index set with i = 2 is named with the getNameWithSchame result for
        // this table followed by "_2".
        return (index.getName() == null) ? (getNameWithSchame(schmalTable) + "_" + id) : index.getName();
    }

    public String getSQL() {
        // The assert only runs when assertions are enabled; otherwise a missing index fails with a
        // NullPointerException at index.getColumns().
        assert index != null;

        SQLTemplates templates = getTemplates();

        // Columns are quoted here rather than when IndexData is built, so IndexData holds raw
        // column names.
        String indexColumns = COMMA_JOINER.join(SelectUtils.quoteIdentifierForList(templates, index.getColumns()));

        // Under Hive, a unique index still gets the plain CREATE INDEX prefix.
        StringBuilder builder = new StringBuilder(
                (index.isUnique() && !templates.isHiveSQL()) ? templates.getCreateUniqueIndex() : templates.getCreateIndex());


        // No space is added between the table name and the opening bracket, so any spacing has to
        // come from getOn and getNameWithSchame.
        builder.append(getIndexName())
                .append(templates.getOn())
                .append(getNameWithSchame(schmalTable))
                .append("(").append(indexColumns).append(")");

        String sql = builder.toString();

        logger.debug(sql);
        return sql;
    }

    @Override
    public long execute() {
        Statement stmt = null;
        try {
            stmt = connection().createStatement();
            stmt.execute(getSQL());
            return 0;
        } catch (SQLException e) {
            throw new QueryException(e.getMessage(), e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    throw new QueryException(e);
                }
            }
        }
    }


    @Override
    public String toString() {
        // Rebuilds and logs the SQL on every call, so it needs an index set just as getSQL does.
        return getSQL();
    }

}
