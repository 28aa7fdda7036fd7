/*
 * Runs one scenario against three embedded-database helper classes: the H2Util in the h2 package,
 * the H2Util in this package, and HSqlUtil. The Db interface adapts each class's static connectDB,
 * createDBPool and isTableExist so that check can drive them alike. check creates a table in a
 * file database, tests table lookup, reopens the database to see the table persist, then takes a
 * connection from a pool on a second database, creates a table there and returns the connection.
 * Each run gets a fresh temp folder, so the runs share no files.
 */
package com.telrito.common.util.localDB;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telrito.common.util.DBPool;

/** The embedded database helpers on file databases under a temp folder. */
public class LocalDBTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps one helper's three static methods so that check is written once for all three.
	 */
	interface Db {
		Connection connect(String path, String name) throws Exception;
		DBPool pool(String path, String name) throws Exception;
		boolean exists(Connection c, String table) throws Exception;
	}

	private void check(Db db) throws Exception {
		String path = tmp.newFolder().getAbsolutePath();
		try (Connection c = db.connect(path, "filedb"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			assertTrue(db.exists(c, "ITEMS"));
			// The table was created unquoted as ITEMS, and the lookup must match that exact case,
			// so items is reported as absent.
			assertFalse(db.exists(c, "items"));
			// A name holding a quote must simply be reported absent rather than break the lookup.
			assertFalse(db.exists(c, "O'BRIEN"));
		}
		// the table is in the file: a new connection still sees it
		try (Connection c = db.connect(path, "filedb")) {
			assertTrue(db.exists(c, "ITEMS"));
		}
		// The pool uses its own database name so it does not meet the connection used above.
		DBPool pool = db.pool(path, "pooldb");
		try {
			Connection c = pool.checkout();
			try (Statement st = c.createStatement()) {
				st.execute("CREATE TABLE POOLED (ID INT)");
				assertTrue(db.exists(c, "POOLED"));
			} finally {
				// The connection goes back to the pool even if the statement fails, and shutdown
				// runs after check-in.
				pool.checkin(c);
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void h2UtilOfUtilH2() throws Exception {
		check(new Db() {
			public Connection connect(String p, String n) throws Exception { return com.telrito.common.util.h2.H2Util.connectDB(p, n); }
			public DBPool pool(String p, String n) throws Exception { return com.telrito.common.util.h2.H2Util.createDBPool(p, n); }
			public boolean exists(Connection c, String t) throws Exception { return com.telrito.common.util.h2.H2Util.isTableExist(c, t); }
		});
	}

	@Test
	public void h2UtilOfLocalDB() throws Exception {
		check(new Db() {
			// The unqualified H2Util here resolves to the class in this test's own package.
			public Connection connect(String p, String n) throws Exception { return H2Util.connectDB(p, n); }
			public DBPool pool(String p, String n) throws Exception { return H2Util.createDBPool(p, n); }
			public boolean exists(Connection c, String t) throws Exception { return H2Util.isTableExist(c, t); }
		});
	}

	@Test
	public void hsqlUtil() throws Exception {
		check(new Db() {
			public Connection connect(String p, String n) throws Exception { return HSqlUtil.connectDB(p, n); }
			public DBPool pool(String p, String n) throws Exception { return HSqlUtil.createDBPool(p, n); }
			public boolean exists(Connection c, String t) throws Exception { return HSqlUtil.isTableExist(c, t); }
		});
	}
}
