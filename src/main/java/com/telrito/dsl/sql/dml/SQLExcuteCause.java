/*
 * Builds and runs one statement: the text from the templates' getExcute() followed by a
 * function-call expression named by excuteName, with attrs as its arguments. Callers set the name,
 * the arguments and optionally the query flag before calling execute or getSQL. The execute method
 * opens a plain Statement and runs the generated text either as a query or as an update. It wraps
 * every SQLException in a QueryException.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryException;
import com.querydsl.core.types.Expression;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.SQLExpressions;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLTemplates;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLExcuteCause extends AbstractDMLClause<SQLExcuteCause> {
	private static final Logger logger = LoggerFactory.getLogger(SQLExcuteCause.class);

	private String excuteName;
	private Expression<?>[] attrs;

	/**
	 * When true, execute sends the text through executeQuery and returns 0 instead of an update
	 * count; the result set is never read, only closed.
	 */
	private boolean isQuery=false;

	public boolean isQuery() {
		return isQuery;
	}
	public void setQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}

	public String getExcuteName() {
		return excuteName;
	}
	public void setExcuteName(String excuteName) {
		this.excuteName = excuteName;
	}
	public Expression<?>[] getAttrs() {
		return attrs;
	}
	public void setAttrs(Expression<?>[] attrs) {
		this.attrs = attrs;
	}
	public SQLExcuteCause(Connection connection, SQLTemplates templates) {
		super(connection, new Configuration(templates));
	}



	public SQLExcuteCause(Connection connection, Configuration configuration) {
		super(connection, configuration);
	}


	public SQLExcuteCause(Provider<Connection> connection, Configuration configuration) {
		super(connection, configuration);

	}

	/**
	 * Argument values are inlined as literals because the text goes to a plain Statement, which
	 * has no bind parameters to fill.
	 */
	public String getSQL() {
		StringBuilder builder = new StringBuilder(getTemplates().getExcute());
		SQLSerializer serializer=new SQLSerializer(getConfiguration(),true);
		Expression<?> expression = SQLExpressions.relationalFunctionCall(Object.class, this.getExcuteName(), this.getAttrs());
		serializer.setUseLiterals(true);
		serializer.handle(expression);

		builder.append(serializer.toString());

		String sql = builder.toString();
		logger.debug(sql);
		return sql;
	}

	@Override
	public long execute() {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = connection().createStatement();
			if(this.isQuery()) {
				rs = stmt.executeQuery(getSQL());
				return 0;
			} else {
				// The value returned is the driver's update count for the generated statement.
				return stmt.executeUpdate(getSQL());
			}
		} catch (SQLException e) {
			throw new QueryException(e.getMessage(), e);
		} finally {
			// A failure while closing is rethrown as a QueryException from finally, which replaces
			// any exception or return value coming from the try block.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					throw new QueryException(e);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new QueryException(e);
				}
			}
		}
	}
}
