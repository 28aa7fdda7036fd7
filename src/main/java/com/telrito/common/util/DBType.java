/*
 * Describes each supported database kind as an enum constant carrying a numeric code, a display
 * name, a JDBC driver class name, a default connection URL and a lowercase key used to recognise
 * its driver. Each constant overrides all five DBTypeIntf getters with its own body. The two
 * static lookups walk values() in declaration order and return the first constant that matches, or
 * null. One matches on the display name and the other on the driver class string.
 */
package com.telrito.common.util;

public enum DBType implements DBTypeIntf {
	
	/**
	 * Codes run 1 to 15 in declaration order, with Other using 999. getDBTypeByDriver relies on
	 * the driver key, not on the driver class, so the key only needs to be a substring of real
	 * driver class names.
	 */
	PostgreSQL {
		@Override
		public int getType() {
			return 1;
		}
		@Override
		public String getTypeName() {
			return "PostgreSQL";
		}
		@Override
		public String getDriver() {
			return "org.postgresql.Driver";
		}
		@Override
		public String getUrl() {
			return "jdbc:postgresql://127.0.0.1:5740/database";
		}
		@Override
		public String getDriverKey() {
			return "postgresql";
		}
	},
	MySQL {
		@Override
		public int getType() {
			return 2;
		}
		@Override
		public String getTypeName() {
			return "MySQL";
		}
		@Override
		public String getDriver() {
			return "com.mysql.jdbc.Driver";
		}
		@Override
		public String getUrl() {
			return "jdbc:mysql://127.0.0.1/DBName";
		}
		@Override
		public String getDriverKey() {
			return "mysql";
		}
	},
	Oracle {

		@Override
		public String getDriverKey() {
			return "oracle";
		}

		@Override
		public int getType() {
			return 3;
		}

		@Override
		public String getTypeName() {
			return "Oracle";
		}

		@Override
		public String getDriver() {
			return "oracle.jdbc.driver.OracleDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:oracle:thin:@127.0.0.1:1521:ORCL";
		}

	},
	Sybase {

		@Override
		public String getDriverKey() {
			return "sybase";
		}
		@Override
		public int getType() {
			return 4;
		}

		@Override
		public String getTypeName() {
			return "Sybase";
		}

		@Override
		public String getDriver() {
			return "com.sybase.jdbc3.jdbc.SybDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:sybase:Tds:127.0.0.1:5000/DBName";
		}

	},
	DB2 {

		@Override
		public String getDriverKey() {
			return "db2";
		}
		@Override
		public int getType() {
			return 5;
		}

		@Override
		public String getTypeName() {
			return "DB2";
		}

		@Override
		public String getDriver() {
			return "com.ibm.db2.jcc.DB2Driver";
		}

		@Override
		public String getUrl() {
			return "jdbc:db2://127.0.0.1:50000/DBName";
		}

	},
	TeraData {

		@Override
		public String getDriverKey() {
			return "teradata";
		}
		@Override
		public int getType() {
			return 6;
		}

		@Override
		public String getTypeName() {
			return "TeraData";
		}

		@Override
		public String getDriver() {
			return "com.ncr.teradata.TeraDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:teradata://127.0.0.1/DATABASE=\"DBName\"";
		}

	},
	Hive {
		@Override
		public int getType() {
			return 7;
		}

		@Override
		public String getTypeName() {
			return "Hive";
		}

		@Override
		public String getDriver() {
			return "org.apache.hive.jdbc.HiveDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:hive2://127.0.0.1:10000/DBName";
		}

		@Override
		public String getDriverKey() {
			return "hivedriver";
		}
	},
	H2 {
		@Override
		public int getType() {
			return 8;
		}

		@Override
		public String getTypeName() {
			return "H2";
		}

		@Override
		public String getDriver() {
			return "org.h2.Driver";
		}

		@Override
		public String getUrl() {
			return "jdbc:h2:tcp://127.0.0.1/DBName";
		}

		@Override
		public String getDriverKey() {
			return "org.h2.Driver";
		}
	},
	Derby {
		@Override
		public int getType() {
			return 9;
		}

		@Override
		public String getTypeName() {
			return "Derby";
		}

		@Override
		public String getDriver() {
			return "org.apache.derby.jdbc.EmbeddedDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:derby://localhost:1527/MyDbTest";
		}

		@Override
		public String getDriverKey() {
			return "apache.derby.jdbc";
		}
	},
	HSqlDB {
		@Override
		public int getType() {
			return 10;
		}

		@Override
		public String getTypeName() {
			return "HSqlDB";
		}

		@Override
		public String getDriver() {
			return "org.hsqldb.jdbc.JDBCDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:hsqldb:hsql://localhost/my";
		}

		@Override
		public String getDriverKey() {
			return "org.hsqldb";
		}
	},
	SQLServer {
		@Override
		public int getType() {
			return 11;
		}
	
		@Override
		public String getTypeName() {
			return "SQLServer";
		}
	
		@Override
		public String getDriver() {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		}
	
		@Override
		public String getUrl() {
			return "jdbc:sqlserver://localhost:1433;DatabaseName=tempdb";
		}
	
		@Override
		public String getDriverKey() {
			return "microsoft.sqlserver.jdbc";
		}
	},
	SQLite {
		@Override
		public int getType() {
			return 12;
		}
	
		@Override
		public String getTypeName() {
			return "SQLite";
		}
	
		@Override
		public String getDriver() {
			return "org.sqlite.JDBC";
		}
	
		@Override
		public String getUrl() {
			return "jdbc:sqlite:test.db";
		}
	
		@Override
		public String getDriverKey() {
			return "org.sqlite";
		}
	},
	/**
	 * The display name is "MaxCompute" without the 2, so getTypeByName("maxcompute") resolves here
	 * while "MaxCompute2" finds nothing.
	 */
	MaxCompute2 {
		@Override
		public int getType() {
			return 13;
		}

		@Override
		public String getTypeName() {
			return "MaxCompute";
		}

		@Override
		public String getDriver() {
			return "com.aliyun.odps.jdbc.OdpsDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:odps";
		}

		@Override
		public String getDriverKey() {
			return "odps.jdbc.OdpsDriver";
		}
	},
	GreenPlum {
		@Override
		public int getType() {
			return 14;
		}

		@Override
		public String getTypeName() {
			return "GreenPlum";
		}

		@Override
		public String getDriver() {
			return "com.pivotal.jdbc.GreenplumDriver";
		}

		@Override
		public String getUrl() {
			return "jdbc:pivotal:greenplum://127.0.0.1:5432;DatabaseName=tempdb";
		}

		@Override
		public String getDriverKey() {
			return "pivotal.jdbc.GreenplumDriver";
		}
	},
	Impala {
		@Override
		public int getType() {
			return 15;
		}

		@Override
		public String getTypeName() {
			return "Impala";
		}

		@Override
		public String getDriver() {
			return "com.cloudera.impala.jdbc41.Driver";
		}

		@Override
		public String getUrl() {
			return "jdbc:impala://localhost:21050/{database}";
		}

		@Override
		public String getDriverKey() {
			return "cloudera.impala";
		}
	},
	/**
	 * Catch-all kind with empty driver and URL and the key "other", so driver lookup only lands
	 * here when the class string contains "other" and no earlier key matched.
	 */
	Other {

		@Override
		public String getDriverKey() {
			return "other";
		}
		
		@Override
		public int getType() {
			return 999;
		}

		@Override
		public String getTypeName() {
			return "Other";
		}

		@Override
		public String getDriver() {
			return "";
		}

		@Override
		public String getUrl() {
			return "";
		}

	};
	
	/**
	 * Matches the given text against getTypeName ignoring case, so "mysql" or "MYSQL" both return
	 * MySQL. The constant's own name is not used.
	 */
	public static DBType getTypeByName(String sDBType) {
		// Null or empty input returns null before the loop, so the equalsIgnoreCase call below
		// never runs on null.
		if (ToolUtilities.isStringEmpty(sDBType)) {
			return null;
		}
		for (DBType dType : DBType.values()) {
			if (sDBType.equalsIgnoreCase(dType.getTypeName())) {
				return dType;
			}
		}
		return null;
	}
	
	/**
	 * Finds the kind whose driver key appears anywhere in the given driver class name. For
	 * example, "com.mysql.jdbc.Driver" becomes "com.mysql.jdbc.driver", which contains "mysql", so
	 * MySQL is returned.
	 */
	public static DBType getDBTypeByDriver(String sDriverClass) {
		if (ToolUtilities.isStringEmpty(sDriverClass)) {
			return null;
		}
		// Both sides are lowercased so the containment test ignores case, for example
		// "org.h2.Driver" still matches its mixed-case key.
		sDriverClass=sDriverClass.toLowerCase();
		// Declaration order decides ties: if a class name contains two keys, the constant declared
		// earlier wins.
		for (DBType dType : DBType.values()) {
			if (sDriverClass.indexOf(dType.getDriverKey().toLowerCase()) >= 0) {
				return dType;
			}
		}
		return null;
	}
	
	
}
