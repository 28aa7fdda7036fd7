/*
 * Opens embedded H2 file databases by building jdbc:h2:file URLs from a folder and a database
 * name. It either connects directly through DriverManager as user sa with an empty password, or
 * hands the URL to a DBPool. The static block loads the driver class when the class initializes,
 * before any connect method can run. isTableExist checks INFORMATION_SCHEMA on a connection the
 * caller supplies, and main times direct connects, pooled checkouts and large inserts.
 */
package com.telrito.common.util.h2;

import com.telrito.common.util.DBPool;
import com.telrito.common.util.IConnectDB;
import com.telrito.common.util.ToolUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 进行H2数据的相关操作工具类
 */
public class H2Util {
	/**
	 * Tag passed to ToolUtilities.fatal when the driver class cannot be loaded.
	 */
	static String LOG = "H2 DB";
	/**
	 * Driver类名
	 */
	public final static String DRIVER = "org.h2.Driver";

	static {
		try {
			// Loading the driver class registers it with DriverManager so that jdbc:h2 URLs
			// resolve.
			Class.forName(DRIVER);
		} catch (ClassNotFoundException exp) {
			ToolUtilities.fatal(LOG, exp);
		}

	}
	/**
	 * URL添加一个前缀，后面跟着是文件位置
	 * 支持相对位置(相对当前文件夹)
	 * 形式为jdbc:h2:file:filename
	 * 在file:后面是要打开的文件名；文件为n.h2.db;
	 */
	public final static String URL_H = "jdbc:h2:file:";
	/**
	 * 默认的数据库存放路径
	 */
	public final static String DEFAULT_PATH = "LocalDB";
	/**
	 * 默认URL后缀,ME，容许多线程MVCC
	 */
	public final static String DEFAULT_OPTION = ";MVCC=TRUE";

	/**
	 * 在默认的数据库路径下打开一个数据库
	 */
	public static Connection connectDB(String dbName) throws SQLException {
		// Uses the relative DEFAULT_PATH, unlike getUrl(dbName), which prefixes the current
		// directory.
		return connectDB(DEFAULT_PATH, dbName);
	}
	/**
	 * 在给定路径下打开一个数据库 
	 */
	public static Connection connectDB(String sPath, String dbName) throws SQLException {

		return DriverManager.getConnection(getUrl(sPath, dbName), "sa", "");
	}

	/**
	 * 在默认路径下获得File的Url
	 */
	public static String getUrl(String dbName) {
		return getUrl(ToolUtilities.getCurrentDirectory() + "/"+DEFAULT_PATH, dbName);
	}
	/**
	 * 获得指定文件夹下的H2的Url
	 */
	public static String getUrl(String sPath, String dbName) {
		// For example, ("LocalDB", "test1") gives "jdbc:h2:file:LocalDB/test1;MVCC=TRUE".
		return URL_H +sPath+"/" + dbName + DEFAULT_OPTION;
	}

	/**
	 * 在默认根目录中创建一个DBPool
	 * 一般使用checkout来完成连接
	 * @param dbName	指定DB名
	 */
	public static DBPool createDBPool(String dbName)
		throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		return createDBPool(DEFAULT_PATH, dbName);
	}

	/**
	 * 在指定目录中创建一个DBPool
	 * @param folderPath folder path
	 * @param dbName file name(without suffix)
	 */
	public static DBPool createDBPool(String folderPath, String dbName)
	throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		DBPool pool = new DBPool();
		// The folder goes through ToolUtilities.getAbsolutPath before the URL is built, and the
		// pool gets the same sa/empty credentials as connectDB.
		pool.inspectDB(DRIVER, getUrl(ToolUtilities.getAbsolutPath(folderPath), dbName), "sa", "");
		// The pool is sized before it is returned, so callers only need checkout and checkin.
		pool.setSize(1, 5);
		return pool;
	}

	/**
	 * 判断当前数据库中是否存在该表
	 */
	public static boolean isTableExist(Connection conn, String sTable) throws SQLException {
		IConnectDB iconn = new IConnectDB(conn);// 建立数据库连接
		// 转义单引号，防止表名破坏SQL语句
		String sEscaped = sTable == null ? null : sTable.replace("'", "''");
		long cnt = iconn.queryLong("SELECT count(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES where table_type='TABLE' and TABLE_NAME='" + sEscaped + "'", 0);
		// The count is over matching base tables, so any positive value means the table exists.
		if (cnt > 0) {// 如果查询结果不为空；证明已经成功
			return true;
		}
		return false;
	}

	/**
	 * 简单的测试
	 */
	public static void main(String[] args)
	throws Exception {

		Class.forName(DRIVER);

		long lStart = System.currentTimeMillis();
		Connection conn = connectDB("test1");
		System.out.println("Connect : " + (System.currentTimeMillis() - lStart) + "ms");

		Statement stmt = conn.createStatement();
		stmt.execute("drop table if exists TEST");
		stmt.execute("create table TEST(ID INT PRIMARY KEY, Name Varchar(255))");

		lStart = System.currentTimeMillis();
		// Times 10000 single-row inserts on one Statement.
		for (int i = 0; i < 10000; i++) {
			stmt.execute("insert into TEST VALUES(" + i + ", 'HelloxxxxxxxxxxxxxxxxxxxxDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx')");
		}
		System.out.println(System.currentTimeMillis() - lStart + "ms");

		ResultSet rs = stmt.executeQuery("SELECT * FROM TEST ");
		while (rs.next()) {
			String s = rs.getInt("ID") + "," + rs.getString("NAME");
			System.out.println(rs.getInt("ID") + "," + rs.getString("NAME"));
		}

		conn.close();

		// Measures reopen cost after the only connection has been closed.
		for (int i = 0; i < 10; i++) {
			lStart = System.currentTimeMillis();
			conn = connectDB("test1");
			System.out.println("Connect Again: " + (System.currentTimeMillis() - lStart) + "ms");
			conn.close();
		}

		lStart = System.currentTimeMillis();
		conn = connectDB("test1");
		System.out.println("Connect Again: " + (System.currentTimeMillis() - lStart) + "ms");

		// Measures opening extra connections while conn stays open on the same file.
		for (int i = 0; i < 100; i++) {
			lStart = System.currentTimeMillis();
			Connection conn2 = connectDB("test1");
			System.out.println("Connect Again2: " + (System.currentTimeMillis() - lStart) + "ms");
			conn2.close();
		}

		conn.close();

		DBPool pool = createDBPool("test_pool");

		// Each checkout is paired with a checkin so that pooled connections are returned.
		for (int i = 0; i < 100; i++) {
			lStart = System.currentTimeMillis();
			Connection connPool = pool.checkout();
			System.out.println("Connect Pool: " + (System.currentTimeMillis() - lStart) + "ms");
			pool.checkin(connPool);
		}

		//插入巨大的字符串=============================
		conn = pool.checkout();
		IConnectDB iconn = new IConnectDB(conn);
		try {
			iconn.executeSQL("drop table if exists long_text");
			iconn.executeSQL("create table long_text(id int primary key, name varchar)");
			String sLong = "";
			// Ten chunks of 1000 copies of 26 letters give 260,000 characters, and the progress
			// line prints only at i=0.
			for (int i = 0; i < 10; i++) {
				if (i % 10 == 0) {
					System.out.println("String length=" + i);
				}
				String s = "";
				for (int j = 0; j < 1000; j++) {
					s = s + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				}
				sLong += s;
			}
			System.out.println("Begin insert huge string");
			for (int i = 0; i < 100; i++) {
				// Each row embeds the whole string as a SQL literal.
				iconn.executeSQL("insert into long_text values(" + i + ", '" + sLong + "')");
				System.out.println("Insert One Row :  " + i);
			}
			String s = iconn.queryString("select name from long_text");
			System.out.println(s.length());
		} finally {
			// Returns the connection even if a statement fails, before the pool is shut down.
			pool.checkin(conn);
		}
		pool.shutdown();

	}

}
