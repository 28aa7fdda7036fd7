/*
 * Tests a connection pool and a connect helper against in-memory H2 databases whose URLs use
 * DB_CLOSE_DELAY=-1, so the data outlives a closed connection while the JVM runs. The pool test
 * checks that getUsedStackInfo reports open statements together with the calling stack while they
 * are open and no longer once they are closed. The helper test runs updates and typed single-value
 * queries and reads the same data through a separate plain connection.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DatabaseTest {
	private static final String H2 = "org.h2.Driver";

	@Test
	public void poolHandsOutConnectionsAndShowsWhereOneIsHeld() throws Exception {
		DBPool pool = new DBPool();
		// With size limits 1 and 3, after the one connection handed out here is released, it is
		// the single idle connection.
		pool.setSize(1, 3);
		pool.inspectDB(H2, "jdbc:h2:mem:pooltest;DB_CLOSE_DELAY=-1", "sa", "");
		try {
			Connection con = pool.acquire(5000);
			Statement st = con.createStatement();
			st.execute("create table t(id int, name varchar(20))");
			st.close();
			PreparedStatement ps = con.prepareStatement("insert into t values(?, ?)");
			ps.setInt(1, 1);
			ps.setString(2, "one");
			assertEquals(1, ps.executeUpdate());
			ps.close();
			con.commit();
			PreparedStatement query = con.prepareStatement("select name from t where id = ?");
			query.setInt(1, 1);
			ResultSet rs = query.executeQuery();
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
			// While the prepared statement and its result set are open, the report must name the
			// statement type and this test class from the stack.
			String held = pool.getUsedStackInfo();
			assertTrue(held, held.contains("PreparedStatement") && held.contains("DatabaseTest"));
			rs.close();
			query.close();
			// Closing the result set and the statement removes them from the report.
			assertFalse(pool.getUsedStackInfo().contains("PreparedStatement"));
			pool.release(con);
			assertEquals(1, pool.getIdleNumber());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void connectDbRunsQueries() throws Exception {
		String url = "jdbc:h2:mem:iconn;DB_CLOSE_DELAY=-1";
		IConnectDB db = new IConnectDB(H2, url, "sa", "");
		db.connectDB(H2, url, "sa", "");
		try {
			db.executeSQL("create table p(id int primary key, v double)", true);
			db.executeSQL("insert into p values(1, 2.5)", true);
			assertEquals(2.5, db.queryDouble("select v from p where id = 1", -1), 0);
			assertEquals(Long.valueOf(1), db.queryLong("select count(*) from p", -1));
			// The driver class name maps to the H2 type name.
			assertEquals(DBType.H2.getTypeName(), dbutil.getDBType(H2));
			try (Connection c = dbutil.connectDB(H2, url, "sa", ""); Statement s = c.createStatement();
					ResultSet rs = s.executeQuery("select id from p")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			db.releaseAndDestroy();
		}
	}
}
