/*
 * Empties a table by running TRUNCATE TABLE through a plain Statement. The table name is quoted by
 * the configured templates, optionally after a quoted schema. Any SQLException is rethrown as a
 * QueryException.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryException;
import com.telrito.dsl.sql.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * 清空表数据
 */
public class SQLTruncateTableCause extends AbstractDMLClause<SQLTruncateTableCause> {

		/**
		 * When null, the table name is written without a schema prefix.
		 */
		@Nullable
		private final String schema;
		private final String table;
		
		public SQLTruncateTableCause(Connection conn, Configuration c, String schema, String table) {
			super(conn,c);
			this.schema=schema==null?schema:schema;
			this.table=table;
		}
		public SQLTruncateTableCause(Connection conn,  Configuration c, String table) {
			this(conn,c,null,table);
		}
		public SQLTruncateTableCause(Provider<Connection> connProvider, Configuration c, String schema, String table) {
			super(connProvider,c);
			this.schema=schema==null?schema:schema;
			this.table=table;
		}
		public SQLTruncateTableCause(Provider<Connection> connProvider,Configuration c, String table) {
			this(connProvider,c,null,table);
		}

		/**
		 * With schema s and table t, this yields TRUNCATE TABLE, then quoted s, a dot, and quoted
		 * t.
		 */
		public String getSQL() {
			StringBuilder builder = new StringBuilder("TRUNCATE TABLE ");
			if (schema != null)
				builder.append(getTemplates().quoteIdentifier(schema)).append(".");
			builder.append(getTemplates().quoteIdentifier(table));
			return builder.toString();
	}

	@Override
	public long execute() {
		Statement stmt = null;

		try {
			stmt = connection().createStatement();
				// Returns whatever update count the driver reports for the truncate.
				return stmt.executeUpdate(getSQL());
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
}
