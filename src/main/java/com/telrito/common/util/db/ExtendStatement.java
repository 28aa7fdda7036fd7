package com.telrito.common.util.db;

import com.telrito.common.util.ToolUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delegates to the wrapped Statement. Result sets from executeQuery are tracked so any left open
 * are logged on close, and the connection is told when the statement closes.
 */
public class ExtendStatement extends DBElementInfo implements Statement {
	protected Statement stat;
	protected ExtendConnection conn;
	protected List<ExtendResultSet> rsList = Collections.synchronizedList(new ArrayList<ExtendResultSet>());

	public ExtendStatement(ExtendConnection conn, Statement stat) {
		this.conn = conn;
		this.stat = stat;
	}

	public String getName() {
		return "Statement";
	}

	@Override
	protected String getIndent() {
		return "\t";
	}

	/** Where this statement was made, then where each of its open result sets was. */
	@Override
	public String getStackInfo() {
		StringBuffer sb = new StringBuffer(getStackContent());
		synchronized (rsList) {
			for (ExtendResultSet rs : rsList) {
				sb.append("\n").append(rs.getStackInfo());
			}
		}
		return sb.toString();
	}

	public void close() throws SQLException {
		stat.close();
		if (!rsList.isEmpty()) {
			// 仍有未关闭的ResultSet时, 记录调用栈
			ToolUtilities.error(getStackInfo());
		}
		conn.closePreStat(this);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		ExtendResultSet rs = new ExtendResultSet(this, stat.executeQuery(sql));
		rsList.add(rs);
		return rs;
	}

	public Connection getConnection() throws SQLException {
		return conn;
	}

	public void addBatch(String p0) throws SQLException {
		stat.addBatch(p0);
	}

	public void cancel() throws SQLException {
		stat.cancel();
	}

	public void clearBatch() throws SQLException {
		stat.clearBatch();
	}

	public void clearWarnings() throws SQLException {
		stat.clearWarnings();
	}

	public void closeOnCompletion() throws SQLException {
		stat.closeOnCompletion();
	}

	public boolean execute(String p0, int[] p1) throws SQLException {
		return stat.execute(p0, p1);
	}

	public boolean execute(String p0, String[] p1) throws SQLException {
		return stat.execute(p0, p1);
	}

	public boolean execute(String p0, int p1) throws SQLException {
		return stat.execute(p0, p1);
	}

	public boolean execute(String p0) throws SQLException {
		return stat.execute(p0);
	}

	public int[] executeBatch() throws SQLException {
		return stat.executeBatch();
	}

	public int executeUpdate(String p0, int[] p1) throws SQLException {
		return stat.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, String[] p1) throws SQLException {
		return stat.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0, int p1) throws SQLException {
		return stat.executeUpdate(p0, p1);
	}

	public int executeUpdate(String p0) throws SQLException {
		return stat.executeUpdate(p0);
	}

	public int getFetchDirection() throws SQLException {
		return stat.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return stat.getFetchSize();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return stat.getGeneratedKeys();
	}

	public int getMaxFieldSize() throws SQLException {
		return stat.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return stat.getMaxRows();
	}

	public boolean getMoreResults() throws SQLException {
		return stat.getMoreResults();
	}

	public boolean getMoreResults(int p0) throws SQLException {
		return stat.getMoreResults(p0);
	}

	public int getQueryTimeout() throws SQLException {
		return stat.getQueryTimeout();
	}

	public ResultSet getResultSet() throws SQLException {
		return stat.getResultSet();
	}

	public int getResultSetConcurrency() throws SQLException {
		return stat.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return stat.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return stat.getResultSetType();
	}

	public int getUpdateCount() throws SQLException {
		return stat.getUpdateCount();
	}

	public SQLWarning getWarnings() throws SQLException {
		return stat.getWarnings();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return stat.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return stat.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return stat.isPoolable();
	}

	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return stat.isWrapperFor(p0);
	}

	public void setCursorName(String p0) throws SQLException {
		stat.setCursorName(p0);
	}

	public void setEscapeProcessing(boolean p0) throws SQLException {
		stat.setEscapeProcessing(p0);
	}

	public void setFetchDirection(int p0) throws SQLException {
		stat.setFetchDirection(p0);
	}

	public void setFetchSize(int p0) throws SQLException {
		stat.setFetchSize(p0);
	}

	public void setMaxFieldSize(int p0) throws SQLException {
		stat.setMaxFieldSize(p0);
	}

	public void setMaxRows(int p0) throws SQLException {
		stat.setMaxRows(p0);
	}

	public void setPoolable(boolean p0) throws SQLException {
		stat.setPoolable(p0);
	}

	public void setQueryTimeout(int p0) throws SQLException {
		stat.setQueryTimeout(p0);
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		return stat.unwrap(p0);
	}
}
