/*
 * Maps between JDBC driver class names, database type names and default URLs through DBType; it
 * also opens connections, closes JDBC resources while swallowing close errors, and builds SQL that
 * lists tables for Oracle and Teradata. The s_Driver_* and s_TYPE_* constants copy DBType values
 * when the class loads.
 */
package com.telrito.common.util;

import com.project.gui.common.DBDataSourceIntf;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class dbutil {

	public static final String	s_Driver_MySQL			= DBType.MySQL.getDriver();
	public static final String	s_Driver_Oracle			= DBType.Oracle.getDriver();
	public static final String	s_Driver_Sybase			= DBType.Sybase.getDriver();
	public static final String	s_Driver_DB2			= DBType.DB2.getDriver();
	public static final String	s_Driver_TeraData		= DBType.TeraData.getDriver();
	public static final String	s_Driver_PG				= DBType.PostgreSQL.getDriver();
	public static final String	s_Driver_Hive			= DBType.Hive.getDriver();
	public static final String	s_Driver_H2				= DBType.H2.getDriver();
	public static final String	s_Driver_Derby			= DBType.Derby.getDriver();

	public static final String	s_TYPE_MySQL			= DBType.MySQL.getTypeName();
	public static final String	s_TYPE_Oracle			= DBType.Oracle.getTypeName();
	public static final String	s_TYPE_Sybase			= DBType.Sybase.getTypeName();
	public static final String	s_TYPE_PG				= DBType.PostgreSQL.getTypeName();
	public static final String	s_TYPE_DB2				= DBType.DB2.getTypeName();
	public static final String	s_TYPE_TeraData			= DBType.TeraData.getTypeName();
	public static final String	s_TYPE_Hive				= DBType.Hive.getTypeName();
	public static final String	s_TYPE_H2				= DBType.H2.getTypeName();
	public static final String	s_TYPE_Derby			= DBType.Derby.getTypeName();
	public static final String	s_TYPE_Other			= DBType.Other.getTypeName();

	public static final String[]	s_SupportDBTypes	= DBDataSourceIntf.s_SupportDBTypes;

	/**
	 * Matches TableName, the second column selected by getTableSql_TD and getTableSql_Oracle (JDBC
	 * column indexes start at 1).
	 */
	public static final int		TableNameColumn			= 2;

	/**
	 * A driver that DBType does not recognize maps to the Other type name instead of null.
	 */
	public static String getDBType(String sDriverClass) {
		DBType dType = DBType.getDBTypeByDriver(sDriverClass);
		if (dType == null) {
			return DBType.Other.getTypeName();
		} else {
			return dType.getTypeName();
		}
	}

	/**
	 * An unknown type name yields "", whereas getDriver throws for the same input.
	 */
	public static String getDefaultUrl(String sDBType) {
		DBType dbType = DBType.getTypeByName(sDBType);
		if (dbType != null)
			return dbType.getUrl();
		else
			return "";
	}

	public static String getDriver(String sDBType) {
		DBType dbType = DBType.getTypeByName(sDBType);
		if (dbType != null)
			return dbType.getDriver();
		else
			throw new RuntimeException("Don't support : " + sDBType);
	}

	public static Connection connectDB(String driverClass, String urlDB, String userName, String passwd) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Loads and instantiates the driver class by reflection and registers it through
		// JDBCDriverManager before DriverManager opens the connection; an unknown class name
		// throws ClassNotFoundException.
		JDBCDriverManager.registerDriver(((Driver) Class.forName(driverClass).newInstance()));
		Connection connection = DriverManager.getConnection(urlDB, userName, passwd);
		return connection;
	}

	public static void release(ResultSet rs, Statement statment) {
		release(rs, statment, null);
	}

	/**
	 * Closes the result set, then the statement, then the connection, skipping nulls. Each close
	 * is caught on its own so later resources still close, but only SQLException is caught for the
	 * first two. Setting a parameter to null in a catch changes only the local variable.
	 */
	public static void release(ResultSet rs, Statement statment, Connection conn) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				rs = null;
			}
		}
		if (statment != null) {
			try {
				statment.close();
			} catch (SQLException e) {
				statment = null;
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				conn = null;
			}
		}
	}

	/**
	 * The type name is compared ignoring case. Only the Oracle and TeraData types are supported;
	 * any other throws RuntimeException.
	 */
	public static String getTableSql(String sDBType, String sSchema, String tableNameFilter) {
		if (sDBType.equalsIgnoreCase(dbutil.s_TYPE_Oracle)) {
			return getTableSql_Oracle(sSchema, tableNameFilter);
		} else if (sDBType.equalsIgnoreCase(dbutil.s_TYPE_TeraData)) {
			return getTableSql_TD(sSchema, tableNameFilter);
		} else {
			throw new RuntimeException("Don't support : " + sDBType);
		}
	}

	// 单引号加倍，避免拼接进SQL字符串字面量时被截断
	public static String getTableSql_TD(String sSchema, String tableNameFilter) {
		// An empty filter lists every table (TableKind 'T') of the schema. Otherwise the
		// lowercased filter becomes a LIKE pattern, so the caller supplies any % wildcards. For
		// example, schema "O'Hara" is embedded as 'o''hara'.
		if (ToolUtilities.isStringEmpty(tableNameFilter))
			return "select DatabaseName as Schema, " + "TableName as TableName " + "from dbc.tables " + "where TableKind='T' and lower(DatabaseName)='" + sSchema.toLowerCase().replace("'", "''") + "' order by TableName";
		else
			return "select DatabaseName as Schema, "
					+ "TableName as TableName "
					+ "from dbc.tables "
					+ "where TableKind='T' and lower(DatabaseName)='"
					+ sSchema.toLowerCase().replace("'", "''")
					+ "' and lower(trim(TableName)) like '"
					+ tableNameFilter.toLowerCase().replace("'", "''")
					+ "' order by TableName";
	}

	public static String getTableSql_Oracle(String sSchema, String tableNameFilter) {
		// Matches owner and table names in lower case on both sides against sys.all_tables; a
		// non-empty filter is used as a LIKE pattern, as in the Teradata version.
		if (ToolUtilities.isStringEmpty(tableNameFilter))
			return "select owner as Schema, table_name as TableName from sys.all_tables where lower(owner) = '" + sSchema.toLowerCase().replace("'", "''")
					+ "' order by table_name";
		else
			return "select owner as Schema, table_name as TableName from sys.all_tables where lower(owner) = '" + sSchema.toLowerCase().replace("'", "''")
					+ "' and lower(table_name) like '"
					+ tableNameFilter.toLowerCase().replace("'", "''")
					+ "' order by table_name";
	}
}
