/*
 * Builds and runs one ALTER VIEW statement from a view name with an optional schema, an optional
 * column list, a query and an optional check option. The setters must supply the query, and any
 * columns or check option, before getSQL runs. getSQL assembles the text in that order and
 * serializes the query with values written as literals. execute gets a connection from the base
 * class, runs the text on a plain Statement and wraps any SQLException in a QueryException.
 */
package com.telrito.dsl.sql.ddl;

import com.querydsl.core.QueryException;
import com.telrito.dsl.sql.Configuration;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.dml.AbstractDMLClause;
import com.telrito.jsqlparser.statement.select.PlainSelect;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLAlterViewCause extends AbstractDMLClause<SQLAlterViewCause> {

    private static final Logger logger = LoggerFactory.getLogger(SQLAlterViewCause.class);

    private final String schema;
    private final String viewName;

    /**
     * Body of the view after AS; it has to be set before getSQL or execute, because it is
     * serialized again on each call.
     */
    private SQLQuery<?> query;

    /**
     * When null or empty, no column list is written after the view name.
     */
    private List<String> columnNames = null;

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * Handed to the dialect's getWithCheckOption when not null; a null value writes no check
     * clause.
     */
    private String checkOption = null;

    public String getCheckOption() {
        return checkOption;
    }

    public void setCheckOption(String checkOption) {
        this.checkOption = checkOption;
    }

    public SQLQuery<?> getQuery() {
        return query;
    }

    public void setQuery(SQLQuery<?> query) {
        this.query = query;
    }

    public String getSchema() {
        return schema;
    }

    public String getViewName() {
        return viewName;
    }

    protected SQLAlterViewCause(Configuration c, String schema, String viewName) {
        super(c);
        this.viewName = viewName;
        this.schema = schema;
    }

    public SQLAlterViewCause(Connection conn, Configuration c, @Nullable String schema, String viewName) {
        this(c, schema, viewName);
        setConnextion(conn);
    }

    public SQLAlterViewCause(Provider<Connection> connProvider, Configuration c, @Nullable String schema, String viewName) {
        this(c, schema, viewName);
        setConnextionProvider(connProvider);
    }

    public String getSQL() {
        StringBuilder builder = new StringBuilder("alter view ");
        builder.append(getNameWithSchame(schema, viewName));

        if (!(columnNames == null || columnNames.isEmpty())) {
            // Appended straight after the name, comma-separated and bracketed as the two true
            // flags ask.
            builder.append(PlainSelect.getStringList(columnNames, true, true));
        }

        builder.append(" AS\n");
        SQLSerializer serializer = new SQLSerializer(getConfiguration(), true);
        // Values are inlined as literals because the text is run through Statement.execute, which
        // has no bind parameters to fill.
        serializer.setUseLiterals(true);
        serializer.handle(this.query);
        builder.append(serializer.toString());

        if (checkOption != null) {
            builder.append(getTemplates().getWithCheckOption(checkOption, false));
        }

        String sql = builder.toString();
        // Logged at debug level on every call, including the call made by execute.
        logger.debug(sql);
        return sql;
    }

    @Override
    public long execute() {
        Statement stmt = null;
        try {
            stmt = connection().createStatement();
            stmt.execute(getSQL());
            // Returns 0 whatever the statement does; no update count is read.
            return 0;
        } catch (SQLException e) {
            throw new QueryException(e.getMessage(), e);
        } finally {
            // A failure while closing is also rethrown as a QueryException; if the try block has
            // already thrown, this exception replaces that one.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    throw new QueryException(e);
                }
            }
        }
    }


}
