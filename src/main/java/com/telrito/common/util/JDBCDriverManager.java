package com.telrito.common.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the drivers registered here, whatever class loader loaded them (java.sql.DriverManager
 * hands out only drivers its caller's loader can see), and connects through the first one that
 * accepts the URL; DriverManager's own drivers come after them.
 */
public final class JDBCDriverManager {
	private static final List<DriverInfo> drivers = new CopyOnWriteArrayList<>();

	private JDBCDriverManager() {
	}

	/** A driver of a class registered already is not added twice. */
	public static synchronized void registerDriver(Driver driver) {
		if (driver == null) {
			throw new NullPointerException("driver");
		}
		DriverInfo info = new DriverInfo();
		info.driver = driver;
		info.driverClass = driver.getClass();
		info.driverClassName = driver.getClass().getName();
		if (!drivers.contains(info)) {
			drivers.add(info);
		}
	}

	public static Connection getConnection(String url, Properties info) throws SQLException {
		if (url == null) {
			throw new SQLException("The url cannot be null", "08001");
		}
		SQLException reason = null;
		for (DriverInfo di : drivers) {
			try {
				if (di.driver.acceptsURL(url)) {
					Connection con = di.driver.connect(url, info);
					if (con != null) {
						return con;
					}
				}
			} catch (SQLException e) {
				if (reason == null) {
					reason = e;
				}
			}
		}
		if (reason != null) {
			throw reason;
		}
		return DriverManager.getConnection(url, info);
	}
}
