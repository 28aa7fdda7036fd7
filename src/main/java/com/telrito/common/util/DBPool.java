/*
 * Keeps a bounded pool of JDBC connections: borrowers take one with checkout or acquire and give
 * it back with checkin or release, and connections are opened lazily up to the maximum. inspectDB
 * must run first; it stores the URL and credentials, registers the driver, opens the minimum
 * connections and starts the monitor loop in run. That loop wakes every sleepTime, tests every
 * idle connection, restarts the whole pool when they fail, and trims idle connections unused for
 * too long. Every method that touches the pool lists or the counter does so while holding this
 * object's monitor, and waiting borrowers are woken through notEmptyCondition_.
 */
package com.telrito.common.util;

import com.telrito.common.util.db.DBConectionInfo;
import com.telrito.common.util.db.ExtendConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class DBPool extends Thread {

	/**
	 * Created per instance with the root category's level copied at construction, so later changes
	 * to the root level do not reach it.
	 */
	public final Category log;

	/**
	 * Wait condition for borrowers: checkout blocks in timedWait on it, and checkin and inspectDB0
	 * call broadcast after a connection is returned, added or dropped.
	 */
	class NotEmptyCondition extends TimedWait {
		private DBPool con_;

		public NotEmptyCondition(DBPool con) {
			super(con);
			con_ = con;
		}

		public boolean condition() {
			return !con_.isEmpty();
		}

	}

	public DBPool() {
		setName("DBMonitorThread");
		log = Category.getInstance(DBPool.class.getSimpleName());
		log.setLevel(Category.getRoot().getLevel());
	}

	private NotEmptyCondition notEmptyCondition_ = new NotEmptyCondition(this);

	int minCahcedConnection = 2;
	int maxCahcedConnection = 5;
	int sizeofConnection = 0;

	String urlOfDb = null;
	String userName = null;
	String passwd = null;
	String driverClass = null;

	int pstateCacheSize = 100;
	ArrayList<DBConectionInfo> connectionPool = new ArrayList<DBConectionInfo>();
	static DBPool instance0 = null;

	public boolean initFlag = false;
	boolean runState = true;
	boolean valid = true;
	private Thread monitorThread = null;
	Hashtable<Connection, DBConectionInfo> usedConnect = new Hashtable<Connection, DBConectionInfo>();
	HashSet<Connection> checkedConnectionSet = new HashSet<Connection>();
	boolean checkDBStatusBeforeCheckout = false;

	/**
	 * True only when no idle connection is left and the open count has reached the maximum. For
	 * example, with max 5, no idle connections and 4 open, it is false because one more may be
	 * created.
	 */
	boolean isEmpty() {
		if (connectionPool.size() > 0) {
			return false;
		}
		if (sizeofConnection < maxCahcedConnection) { // 还可以创建新链接
			return false;
		}
		return true;
	}

	/**
	 * @return the minCahcedConnection
	 */
	public int getMinCahcedConnection() {
		return minCahcedConnection;
	}

	/**
	 * @return the maxCahcedConnection
	 */
	public int getMaxCahcedConnection() {
		return maxCahcedConnection;
	}

	/**
	 * Returns a borrowed connection. It is rolled back and re-queued at the tail of the idle list.
	 * If the rollback fails, the connection is closed and the open count drops. If the last
	 * monitor sweep did not mark it as checked, the test query runs first and a failure closes it.
	 */
	public synchronized void checkin(Connection con) {
		if (con == null) {
			return;
		}
		// Only connections recorded by checkout are pooled. After shutdown0 clears the map,
		// connections still out with borrowers end up in the else branch and are closed.
		DBConectionInfo conn = usedConnect.get(con);
		if (conn != null) {
			usedConnect.remove(con);
			conn.reset();
			try {
				con.rollback();
			} catch (SQLException e) {
				try {
					con.close();
				} catch (SQLException e1) {
				}
				con = null;
				sizeofConnection--;
				notEmptyCondition_.broadcast();
				return;
			}
			if (!checkedConnectionSet.contains(con)) {
				if (!checkConnection(con)) {
					try {
						con.close();
					} catch (SQLException e) {
					}
					con = null;
					sizeofConnection--;
				} else {
					try {
						con.rollback();
					} catch (SQLException e) {
					}
					connectionPool.add(conn);
				}
			} else {
				try {
					con.rollback();
				} catch (SQLException e) {
				}
				connectionPool.add(conn);
			}
			notEmptyCondition_.broadcast();
		} else {
			// not a pooled connection: just close it
			try {
				con.close();
			} catch (SQLException e) {
			}
		}
	}

	public synchronized Connection checkout() throws TimeoutException {
		return checkout(0);
	}

	/**
	 * Waits until a connection can be had, then takes the idle head or opens a new one, and
	 * records it in usedConnect. The variable count adds up creation failures and failed test
	 * queries together, so the fourth failure in one call throws. If runState turns false, the
	 * loop ends with no connection and the call throws.
	 */
	public Connection checkout(long timeout) throws TimeoutException {

		// valid is cleared by shutdown0 and restatrtDBPool, so no borrower is served during a
		// restart or after shutdown.
		if (!valid) {
			throw new TimeoutException("DB Server is invalid now...");
		}
		ExtendConnection conn = null;
		synchronized (this) {
			DBConectionInfo conn1 = null;
			int count = 0;
			while (runState && conn1 == null) {
				try {
					notEmptyCondition_.timedWait(timeout);
				} catch (InterruptedException e) {
					throw new TimeoutException("DB Server has problem, System quit.........");
				}
				// Idle connections are served first-in first-out: index 0 is the oldest one
				// checked in, and checkin appends at the end.
				if (connectionPool.size() > 0) {
					conn1 = connectionPool.get(0);
					if (conn1.getConn() != null) {
						usedConnect.remove(conn1.getConn());
					}
					connectionPool.remove(0);
					if (conn1 == null) {
						sizeofConnection--;
						continue;
					}
					try {
						conn1.getConn().rollback();
					} catch (SQLException e) {
					}
				} else {
					try {
						// New connections get the same user and password properties as inspectDB0
						// and have auto-commit switched off, so checkin's rollback discards any
						// uncommitted work.
						Properties prop = new Properties();
						prop.setProperty("user", userName);
						prop.setProperty("password", passwd);
						prop.put("SetBigStringTryClob", "true");
						conn1 = new DBConectionInfo(createConnection(urlOfDb, prop));
						try {
							conn1.getConn().setAutoCommit(false);
						} catch (SQLException e) {
						}
						// A freshly opened connection is marked checked, so its first checkin
						// skips the test query.
						checkedConnectionSet.add(conn1.getConn());
					} catch (SQLException e) {
						if (++count > 3) {
							throw new TimeoutException("DB Server has problem, please check DB Server:" + e.getMessage());
						} else {
							continue;
						}
					}
					if (conn1 != null) {
						sizeofConnection++;
					}
				}
				try {
					conn1.getConn().rollback();
				} catch (SQLException e) {
				}
				// Records the borrowing thread's name together with an Exception, whose stack
				// trace captures where the connection was taken. The used and idle stack reports
				// print this through DBConectionInfo.toString.
				conn1.set(Thread.currentThread().getName(), new Exception("DBPool Conection"));
				// When the flag is false and the entry's own state check fails, continue leaves
				// the loop, because conn1 is still set, so the test query below is skipped.
				if (!isCheckDBStatusBeforeCheckout() && !conn1.checkState()) {
					continue;
				}
				Connection con = conn1.getConn();
				// A connection that fails the test query is closed and dropped from the count, and
				// the loop tries again.
				if (!checkConnection(con)) {
					ToolUtilities.warning("DBPool", "Some pooled DB connection is invalide. " + ToolUtilities.logString(con, true) + conn1.toString());
					try {
						con.close(); // 关闭此连接
					} catch (SQLException e) {
					}
					con = null;
					sizeofConnection--;
					conn1 = null;
					if (++count > 3) {
						throw new TimeoutException("DB Server has problem, please check DB Server");
					}
				}
			}
			if (conn1 == null || conn1.getConn() == null) {
				conn1 = null;
				throw new TimeoutException("DB Server has problem, please check DB Server");
			}
			usedConnect.put(conn1.getConn(), conn1);

			conn = conn1.getConn();
		}
		return conn;
	}

	public void release(Connection con) {
		checkin(con);
	}

	/**
	 * Swallows the timeout: it prints the trace and returns null, so callers must check for null.
	 */
	public Connection acquire() {
		Connection con;
		try {
			con = acquire(0);
		} catch (TimeoutException exp) {
			exp.printStackTrace();
			return null;
		}
		return con;
	}

	public Connection acquire(long timeout) throws TimeoutException {
		Connection con = checkout(timeout);
		return con;
	}

	/**
	 * Lazily created process-wide pool; static synchronized keeps two threads from each building
	 * one.
	 */
	public static synchronized DBPool getInstance() {
		if (instance0 == null) {
			instance0 = new DBPool();
		}
		return instance0;
	}

	public void setSize(int min, int max) {
		minCahcedConnection = min;
		maxCahcedConnection = max;
	}

	/**
	 * Shared by all instances, so each driver class is registered only once per JVM even when
	 * several pools use it.
	 */
	static Set<String> drivers = new TreeSet<String>();

	public void registDriver(String driverClass) throws SQLException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		synchronized (drivers) {
			if (driverClass != null && !drivers.contains(driverClass)) {
				this.driverClass = driverClass;
				// Creates the driver reflectively through its public no-argument constructor and
				// hands it to JDBCDriverManager.
				JDBCDriverManager.registerDriver((Driver) Class.forName(driverClass).newInstance());
				drivers.add(driverClass);
			}
		}
	}

	public void inspectDB(String driverClass, String urlDB, String userName, String passwd) throws SQLException,
			InstantiationException, IllegalAccessException, ClassNotFoundException {

		// Runs once: a second call only logs, until shutdown0 clears initFlag.
		if (initFlag) {
			log.error("it has been initilize already");
			return;
		}

		log.info("Initializing DBPool....");
		urlOfDb = urlDB;
		// isMysql classifies the raw URL; the MySQL Unicode and encoding parameters are then
		// appended to it.
		if (isMysql()) {
			urlOfDb = urlOfDb + "?useUnicode=true&characterEncoding=latin1";
		}
		this.userName = userName;
		this.passwd = passwd;
		this.driverClass = driverClass;
		registDriver(driverClass);
		// Drops the cached type so that getDBType derives it again from the stored URL.
		dbType = -1;
		inspectDB0();
		initFlag = true;
	}

	/**
	 * Opens connections until the open count reaches the minimum, broadcasting after each so
	 * waiting borrowers can take it at once. With min 2 and 0 open it opens two; with 3 already
	 * open it opens none. It sets runState first, so a restart after shutdown0 lets the monitor
	 * loop keep running.
	 */
	public synchronized void inspectDB0() throws SQLException {
		runState = true;
		try {

			for (int i = sizeofConnection; i < minCahcedConnection; i++) {
				DBConectionInfo conn;
				Properties prop = new Properties();
				prop.setProperty("user", userName);
				prop.setProperty("password", passwd);
				prop.put("SetBigStringTryClob", "true");
				conn = new DBConectionInfo(createConnection(urlOfDb, prop));
				checkedConnectionSet.add(conn.getConn());
				try {
					conn.getConn().setAutoCommit(false);
				} catch (Throwable e) {
				}
				connectionPool.add(conn);
				sizeofConnection++;
				notEmptyCondition_.broadcast();
			}
		} catch (SQLException e) {
			throw e;
		}

		log.info("DB State Monitor Thread started");
		// The first start runs this thread; once that monitor has ended, a new thread runs the
		// same monitor loop, while a restart from a live monitor starts nothing.
		if (monitorThread == null || !monitorThread.isAlive()) {
			monitorThread = (monitorThread == null) ? this : new Thread(this, getName());
			monitorThread.start();
		}
	}

	public int getCurrentPoolsize() {
		return sizeofConnection;
	}

	public synchronized void shutdown() throws InterruptedException {
		shutdown0();
	}

	/**
	 * Lock object the monitor thread sleeps on; shutdown0 notifies it so the thread wakes at once
	 * instead of after sleepTime.
	 */
	private Long _Wait = new Long(1);
	long checkConnectionTime = 60000; // 60 seconds
	/**
	 * An idle connection not used for this long may be closed by clear. It is checked every half
	 * period, 15 minutes.
	 */
	long cacheTime = 1000 * 60 * 30; // 30 minutes
	long checkcacheTime = cacheTime / 2;

	/**
	 * First health check about 60 seconds after construction, first trim after 15 minutes.
	 */
	long ConnectionSceduleTime = System.currentTimeMillis() + checkConnectionTime;
	long ClearSceduleTime = System.currentTimeMillis() + checkcacheTime;
	long sleepTime = 20000; // check database 间隔时间

	/**
	 * Connections older than one hour are closed during the health sweep in checkConnection().
	 */
	final static long dbConnectionTime = 60 * 60 * 1000; // max age of a pooled connection

	public static final int Oracle = 1;
	public static final int Sybase = 2;
	public static final int Mysql = 3;
	public static final int DB2 = 4;
	public static final int TeraData = 5;
	public static final int Kingbase = 6;
	public static final int PostgresSQL = 7;
	public static final int H2 = 10;

	/**
	 * Monitor loop. It sleeps up to sleepTime, checks the pool's health when ConnectionSceduleTime
	 * has passed, and trims idle connections when ClearSceduleTime has passed.
	 */
	public void run() {
		long currentTime;

		while (runState) { // while running
			try {
				// go sleep
				synchronized (_Wait) {
					_Wait.wait(sleepTime);
				}
			} catch (Throwable te) {
				log.error("Exception: " + te.getMessage());
				log.error(te);
				runState = false;
			}

			// On wake, first check and see if the object should stop
			synchronized (this) {
				if (!runState) {
					break;
				}
			}

			currentTime = System.currentTimeMillis();

			if (ConnectionSceduleTime < currentTime) {

				synchronized (this) {
					// The pool is rebuilt when it holds no connections at all or when any idle
					// connection fails its test.
					if ((sizeofConnection == 0 && usedConnect.size() == 0) || !checkConnection()) {
						while (runState) {
							try {
								restatrtDBPool();
							} catch (Exception ignore) {
								try {
									// Calling wait on this releases the pool's monitor for the
									// one-second pause, so borrowers and checkins are not blocked
									// between restart attempts.
									wait(1000);
								} catch (InterruptedException e) {
									return;
								}
								continue;
							}
							break;
						}
						ConnectionSceduleTime = System.currentTimeMillis() + checkConnectionTime;
					} else {
						ConnectionSceduleTime = currentTime + checkConnectionTime;
					}
				}
			}
			if (ClearSceduleTime < currentTime) {
				clear();
				ClearSceduleTime = currentTime + checkcacheTime;
			}

		}

		log.info("DB State Monitor Thread stoped");
	}

	public int getActiveNumber() {
		return usedConnect.size();
	}

	public int getIdleNumber() {
		return connectionPool.size();
	}

	/**
	 * Stops the monitor and closes only idle connections. In-use entries are forgotten without
	 * closing; they are closed later when their borrowers check them in.
	 */
	public synchronized void shutdown0() throws InterruptedException {
		synchronized (_Wait) {
			runState = false;
			valid = false;
			_Wait.notifyAll();
		}
		Iterator<DBConectionInfo> it = connectionPool.iterator();
		while (it.hasNext()) {
			Connection dbCon = it.next().getConn();
			try {
				dbCon.close();
			} catch (SQLException e) {
			}
			it.remove();
			sizeofConnection--;
		}
		usedConnect.clear();
		sizeofConnection = 0;
		initFlag = false;
	}

	public void refreshDBPool() throws SQLException, InterruptedException {
		restatrtDBPool();
	}

	/**
	 * valid stays false if inspectDB0 throws, so checkout keeps failing until a later restart
	 * succeeds.
	 */
	public synchronized void restatrtDBPool() throws SQLException, InterruptedException {
		log.info("DB State Monitor Thread restarting(refreshDBPool)");
		valid = false;
		shutdown0();
		inspectDB0();
		valid = true;
	}

	/**
	 * Sweeps the idle connections. Each one past its maximum age is closed and removed; each one
	 * that passes the test query has its run count reset and is added to checkedConnectionSet for
	 * checkin to rely on. The first one that fails clears the set and returns false at once.
	 */
	public synchronized boolean checkConnection() {
		if (!runState) {
			return false;
		}

		// 检测所有连接
		checkedConnectionSet.clear();
		// Iterates over a copy, because removing from connectionPool itself while iterating it
		// would break the iterator.
		Iterator<DBConectionInfo> it = (new ArrayList<DBConectionInfo>(connectionPool)).iterator();
		while (it.hasNext()) {
			DBConectionInfo dbInfo = it.next();
			Connection dbCon = dbInfo.getConn();
			// close connections that exceeded their max age
			if (dbInfo.isNeedToClose(dbConnectionTime)) {
				try {
					dbCon.close();
				} catch (SQLException e) {
				}
				usedConnect.remove(dbCon);
				connectionPool.remove(dbInfo);
				sizeofConnection--;
			} else {
				boolean checkState = checkConnection(dbCon);
				if (!checkState) {
					checkedConnectionSet.clear();
					return false;
				} else {
					dbInfo.setRunTimes(0);
					checkedConnectionSet.add(dbCon);
				}
			}
		}

		return true;
	}

	/**
	 * Runs a trivial arithmetic query in the dialect of the pool's database: Oracle needs the dual
	 * table and DB2 needs SYSIBM.SYSDUMMY1. An SQLException from the query, or from closing the
	 * result set or the statement, makes it return false.
	 */
	public boolean checkConnection(Connection dbCon) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbCon.createStatement();
			if (isMysql()) {
				rs = stmt.executeQuery("select 1+2");
			} else if (isDB2()) {
				rs = stmt.executeQuery("select 1+1 from SYSIBM.SYSDUMMY1");
			} else if (isTeraData()) {
				rs = stmt.executeQuery("select 1+2");
			} else if (isOracle()) {
				rs = stmt.executeQuery("select 1+2 from dual");
			} else if (isPostgresSQL()) {
				rs = stmt.executeQuery("select 1+2");
			} else if (isPostgresSQL()) {
				rs = stmt.executeQuery("select 1+2");
			} else {
				rs = stmt.executeQuery("select 1+2");
			}

		} catch (SQLException e) {
			log.warn("DB Exception: " + e.getMessage());
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException ignore) {
					log.warn("DB Exception: " + ignore.getMessage());
					return false;
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (SQLException ignore) {
					log.warn("DB Exception: " + ignore.getMessage());
					return false;
				}
			}
		}
		return true;
	}

	int dbType = -1;

	/**
	 * Classifies by substring match on the lower-cased URL, in a fixed order. A URL containing
	 * "db2" anywhere, and matching none of the earlier entries, counts as DB2. The type is cached,
	 * but an unmatched URL leaves -1, so that URL is matched again on every call.
	 */
	public int getDBType() {
		if (dbType != -1) {
			return dbType;
		}
		if (urlOfDb.toLowerCase().indexOf("jdbc:mysql") >= 0) {
			dbType = Mysql;
		} else if (urlOfDb.toLowerCase().indexOf("jdbc:oracle") >= 0) {
			dbType = Oracle;
		} else if (urlOfDb.toLowerCase().indexOf("com.sybase") >= 0) {
			dbType = Sybase;
		} else if (urlOfDb.toLowerCase().indexOf("db2") >= 0) {
			dbType = DB2;
		} else if (urlOfDb.toLowerCase().indexOf("teradata") >= 0) {
			dbType = TeraData;
		} else if (urlOfDb.toLowerCase().indexOf("jdbc:postgresql") >= 0) {
			dbType = PostgresSQL;
		} else if (urlOfDb.toLowerCase().indexOf("jdbc:h2:") >= 0) {
			dbType = H2;
		}
		return dbType;
	}

	public boolean isPostgresSQL() {
		return getDBType() == PostgresSQL;
	}

	public boolean isDB2() {
		return getDBType() == DB2;
	}

	public boolean isMysql() {
		return getDBType() == Mysql;
	}

	public boolean isOracle() {
		return getDBType() == Oracle;
	}

	public boolean isSysbase() {
		return getDBType() == Sybase;
	}

	public boolean isTeraData() {
		return getDBType() == TeraData;
	}

	public boolean isH2() {
		return getDBType() == H2;
	}

	@Override
	public synchronized String toString() {
		StringBuffer strTemp = new StringBuffer();
		Iterator<DBConectionInfo> it = usedConnect.values().iterator();
		int i = 0;
		while (it.hasNext()) {
			DBConectionInfo info = it.next();
			strTemp.append("\n Connection " + (++i) + "  :").append(info.toString());
		}
		return strTemp.toString();
	}

	public String getDriverClass() {
		return driverClass;
	}

	public String getPasswd() {
		return passwd;
	}

	public boolean isRunState() {
		return runState;
	}

	public String getUrlOfDb() {
		return urlOfDb;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Load loop for the singleton. It acquires a connection, holds it for 0 to 999 ms (the random
	 * 0 to 10000 value cast to long, modulo 1000), releases it, and pauses for the same time.
	 */
	static void createThreaad(int num) {
		Thread a = new Thread("Thread " + num) {
			public void run() {
				for (;;) {
					try {
						DBPool dbPool = DBPool.getInstance();
						Connection conn = dbPool.acquire();
						System.out.println(this.getName() + " acquired");
						double k = Math.random();
						k *= 10000;
						Thread.sleep((long) k % 1000);
						dbPool.release(conn);
						System.out.println(this.getName() + "  released");
						Thread.sleep((long) k % 1000);

					} catch (InterruptedException exp) {
						exp.printStackTrace();
					}
				}
			}
		};
		a.start();
	}

	/**
	 * Closes stale idle connections but never takes the pool below the minimum counting in-use
	 * ones. Example: min 5, 6 open, 4 idle (2 in use) gives beginClearPos 3, so only index 3 may
	 * go. It scans from the newest idle entry backwards and stops at the first one used within
	 * cacheTime.
	 */
	synchronized void clear() {
		if (!runState) {
			return;
		}
		if (sizeofConnection <= minCahcedConnection) {
			return;
		}

		int sizeofCurrentUsedPool = connectionPool.size();
		int beginClearPos = Math.max(minCahcedConnection - (sizeofConnection - sizeofCurrentUsedPool), 0);

		long exportCloseTime = System.currentTimeMillis() - cacheTime;

		DBConectionInfo conn;
		Connection dbCon;
		int sizeofPool = connectionPool.size();
		for (int i = sizeofPool - 1; i >= beginClearPos; i--) {
			conn = connectionPool.get(i);
			if (conn.getLastRunTime() >= exportCloseTime) {
				break;
			}
			dbCon = conn.getConn();
			try {
				dbCon.close();
			} catch (SQLException e) {
			}
			usedConnect.remove(dbCon);
			dbCon = null;
			connectionPool.remove(i);
			sizeofConnection--;
		}
	}

	/**
	 * Wraps the driver connection and tests it. A failed test is only reported as fatal; the
	 * connection is still returned to the caller.
	 */
	private ExtendConnection createConnection(String urlOfDb, Properties prop) throws SQLException {
		ExtendConnection conn = new ExtendConnection(JDBCDriverManager.getConnection(urlOfDb, prop));
		// 检验新创建的连接
		if (!checkConnection(conn)) {
			ToolUtilities.fatal("DBPool", "!!! A new created connection is invalide : " + urlOfDb + "[user=" + prop.getProperty("user") + "]\n" + conn);
		}
		conn.reset();
		return conn;
	}

	public boolean isCheckDBStatusBeforeCheckout() {
		return checkDBStatusBeforeCheckout;
	}

	public void setCheckDBStatusBeforeCheckout(boolean checkDBStatusBeforeCheckout) {
		this.checkDBStatusBeforeCheckout = checkDBStatusBeforeCheckout;
	}

	public void printUsedStackInfo() {
		System.out.println(this.getUsedStackInfo());
	}

	public void printIdleStackInfo() {
		System.out.println(this.getIdleStackInfo());
	}

	public String getUsedStackInfo() {
		return getStackInfo(new ArrayList<DBConectionInfo>(this.usedConnect.values()), "DBPool Used Connections ");
	}

	public String getIdleStackInfo() {
		return getStackInfo(new ArrayList<DBConectionInfo>(this.connectionPool), "DBPool Idle Connections ");
	}

	/**
	 * Copies are passed in so that the listing works on a snapshot rather than on the live map or
	 * list.
	 */
	private String getStackInfo(List<DBConectionInfo> connList, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(name + " Stack: \n");
		sb.append("-------------------- Connection Stack List --------------------\n");
		for (DBConectionInfo conn : connList) {
			sb.append(conn.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Delegates to ToolUtilities using the singleton's database type, so it depends on inspectDB
	 * having stored the URL.
	 */
	public static String DT_VARCHAR2() {
		return ToolUtilities.DT_VARCHAR2(getInstance().getDBType());
	}

	public static String DT_DATETIME() {
		return ToolUtilities.DT_DATETIME(getInstance().getDBType());
	}

	public static String DT_NUMBER() {
		return ToolUtilities.DT_NUMBER(getInstance().getDBType());
	}

	public static String FUN_TOCHAR() {
		return ToolUtilities.FUN_TOCHAR(getInstance().getDBType());
	}

	/**
	 * Demo run: it sizes the singleton to 2..30, initializes it, runs one query, prints the used
	 * and idle reports, releases the connection, and always exits with status 1 from the finally
	 * block.
	 */
	public static void main(String[] args) {
		try {
			try {
				Thread.sleep(1);
			} catch (Exception exp) {
				System.err.println("Catch");
				throw exp;
			} finally {
				System.out.println("HAHA");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBPool dbPool = getInstance();
		dbPool.setSize(2, 30);

		Connection conn = null;
		try {
			dbPool.inspectDB("org.postgresql.Driver", "jdbc:postgresql://localhost:5432/dfc", "dfc", "PASSWORD");
			conn = dbPool.acquire();
			PreparedStatement stat = conn.prepareStatement("select 123 * 23 b");
			ResultSet rs = stat.executeQuery();
			while (rs.next()) {
				System.out.println("has value");
			}
			rs.close();
			stat.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("System exit");
			System.exit(1);
		} finally {
			dbPool.printUsedStackInfo();
			System.out.println("\n=================================\n");

			dbPool.printIdleStackInfo();

			dbPool.release(conn);
			dbPool.printUsedStackInfo();

			System.exit(1);
		}
	}
}
