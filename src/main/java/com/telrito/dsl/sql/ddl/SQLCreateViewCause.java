/*
 * Builds and executes a CREATE VIEW statement whose parts are set through setters before getSQL or
 * execute is called. getSQL assembles the text in a fixed order: optional OR REPLACE and TEMPORARY
 * keywords, the schema-qualified view name, an optional quoted column list, AS, the serialized
 * query, and an optional check-option suffix from the templates. execute takes a connection from
 * the inherited base, runs that text once in a plain JDBC statement, and turns an SQLException
 * into Querydsl's QueryException.
 */
package com.telrito.dsl.sql.ddl;

import com.querydsl.core.QueryException;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.AbstractDMLClause;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and runs one CREATE VIEW statement: [or replace] [temporary], optional column list, the
 * query, optional check option.
 */
public class SQLCreateViewCause extends AbstractDMLClause<SQLCreateViewCause> {

    private static final Logger logger = LoggerFactory.getLogger(SQLCreateViewCause.class);

    private final String schema;
    private final String viewName;

    private SQLQuery<?> query;
    private List<String> columnNames;
    private String checkOption;
    private boolean orReplace;
    private boolean temp;

    /**
     * Sets no connection, so one must be supplied through a setter before execute, or connection()
     * throws IllegalStateException.
     */
    protected SQLCreateViewCause(Configuration c, String schema, String viewName) {
        super(c);
        this.schema = schema;
        this.viewName = viewName;
    }

    public SQLCreateViewCause(Connection conn, Configuration c, @Nullable String schema, String viewName) {
        this(c, schema, viewName);
        setConnextion(conn);
    }

    public SQLCreateViewCause(Provider<Connection> connProvider, Configuration c, @Nullable String schema,
            String viewName) {
        this(c, schema, viewName);
        setConnextionProvider(connProvider);
    }

    /**
     * getSQL serializes this query as the view body, so it has to be set first.
     */
    public void setQuery(SQLQuery<?> query) {
        this.query = query;
    }

    /**
     * A null or empty list leaves out the column list entirely; otherwise [a, b] becomes (a, b),
     * with each name quoted by the templates and the names joined by ", ".
     */
    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * Null leaves out the check option; any other value is passed to the templates'
     * getWithCheckOption.
     */
    public void setCheckOption(String checkOption) {
        this.checkOption = checkOption;
    }

    public void setOrReplace(boolean orReplace) {
        this.orReplace = orReplace;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public String getSQL() {
        StringBuilder builder = new StringBuilder("create ");
        if (orReplace) {
            builder.append("or replace ");
        }
        if (temp) {
            builder.append("temporary ");
        }
        // getNameWithSchame applies the configuration's overrides and drops the schema prefix when
        // the schema is null or empty.
        builder.append("view ").append(getNameWithSchame(schema, viewName));
        if (columnNames != null && !columnNames.isEmpty()) {
            builder.append(" (");
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(getTemplates().quoteIdentifier(columnNames.get(i)));
            }
            builder.append(")");
        }
        builder.append(" AS\n");
        // A view body is stored as text, so its values are written as literals.
        SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
        serializer.setUseLiterals(true);
        serializer.handle(query);
        builder.append(serializer.toString());
        if (checkOption != null) {
            builder.append(getTemplates().getWithCheckOption(checkOption, false));
        }
        String sql = builder.toString();
        logger.debug(sql);
        return sql;
    }

    @Override
    public long execute() {
        // try-with-resources closes the Statement; the method returns 0 rather than an update
        // count.
        try (Statement stmt = connection().createStatement()) {
            stmt.execute(getSQL());
            return 0;
        } catch (SQLException e) {
            throw new QueryException(e.getMessage(), e);
        }
    }
}
