/*
 * Wraps a JDBC PreparedStatement for an ExtendConnection, forwarding execution and most parameter
 * setters unchanged to the wrapped statement. Only executeQuery adds anything: it wraps the
 * driver's ResultSet in an ExtendResultSet owned by this statement and records it in rsList. close
 * then closes the wrapped statement, logs this statement's stack info if rsList is not empty, and
 * tells the connection through closePreStat. The wrapper, pooling and closed-state queries, the
 * N-type, RowId and SQLXML setters, and the stream setters that take no length or a long length
 * throw SQLException instead of forwarding.
 */
package com.telrito.common.util.db;

import com.telrito.common.util.ToolUtilities;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class ExtendPreparedStatement extends ExtendStatement implements PreparedStatement {
	/**
	 * Holds the statement also passed to the superclass constructor, kept with its
	 * PreparedStatement type so the forwarding methods can call PreparedStatement methods on it.
	 */
	private PreparedStatement pstat;

	public ExtendPreparedStatement(ExtendConnection conn, PreparedStatement stat) {
		super(conn, stat);
		pstat = stat;
	}

	/**
	 * Returns the wrapped statement; queries run directly on it bypass executeQuery here, so their
	 * result sets are never added to rsList.
	 */
	public PreparedStatement realPreparedStatement() {
		return pstat;
	}

	public String getName() {
		return "PreparedStatement";
	}

	public void close() throws SQLException {
		// The wrapped statement is closed first; if that throws, neither the open result set check
		// nor closePreStat runs.
		stat.close();

		// An entry still in rsList counts as a result set from executeQuery that is still open, so
		// this statement's stack info is logged to trace the caller.
		if (!rsList.isEmpty()) {
			// 仍有未关闭的ResultSet时, 记录调用栈
			ToolUtilities.error(getStackInfo());
		}

		// Runs even when result sets were left open, so the connection learns of every close that
		// gets past stat.close.
		conn.closePreStat(this);
	}

	public void addBatch() throws SQLException {
		pstat.addBatch();
	}

	public void clearParameters() throws SQLException {
		pstat.clearParameters();
	}

	/**
	 * Forwarded directly, so any result set produced by execute or executeUpdate is neither
	 * wrapped nor added to rsList.
	 */
	public boolean execute() throws SQLException {
		return pstat.execute();
	}

	public ResultSet executeQuery() throws SQLException {
		// The wrapper gets this statement as its owner and is recorded before being returned, so a
		// later close can see it.
		ExtendResultSet rs = new ExtendResultSet(this, pstat.executeQuery());
		rsList.add(rs);
		return rs;
	}

	public int executeUpdate() throws SQLException {
		return pstat.executeUpdate();
	}

	/**
	 * Metadata objects come back from the driver unwrapped.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return pstat.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return pstat.getParameterMetaData();
	}

	/**
	 * Parameter indexes are 1-based as in JDBC and are passed through unchanged, leaving any range
	 * checking to the driver.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		pstat.setArray(parameterIndex, x);
	}

	/**
	 * Only the int-length stream overloads are forwarded; the long-length and length-free versions
	 * further down throw.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstat.setAsciiStream(parameterIndex, x, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		pstat.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstat.setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		pstat.setBlob(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		pstat.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		pstat.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		pstat.setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		pstat.setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		pstat.setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		pstat.setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		pstat.setDate(parameterIndex, x, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		pstat.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		pstat.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		pstat.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		pstat.setLong(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		pstat.setNull(parameterIndex, sqlType);
	}

	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		pstat.setNull(paramIndex, sqlType, typeName);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		pstat.setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		pstat.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		pstat.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		pstat.setRef(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		pstat.setShort(parameterIndex, x);
	}

	/**
	 * setString forwards to the driver, while setNString further down throws.
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		pstat.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		pstat.setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		pstat.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		pstat.setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		pstat.setTimestamp(parameterIndex, x, cal);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		pstat.setURL(parameterIndex, x);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstat.setUnicodeStream(parameterIndex, x, length);
	}

	/**
	 * Closed state cannot be queried through this wrapper; every call throws instead of returning
	 * a value.
	 */
	public boolean isClosed() throws SQLException {
		throw new SQLException("Not support now");
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setPoolable(boolean poolable) throws SQLException {
		throw new SQLException("Not support now");
	}

	/**
	 * Both wrapper queries throw; realPreparedStatement gives access to the driver statement
	 * instead.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("Not support now");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not support now");
	}

	/**
	 * Stream setters without a length, or with a long length, throw instead of forwarding; the
	 * int-length forms above reach the driver.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Not support now");
	}

	/**
	 * Throws even though setString forwards; the NClob, RowId and SQLXML setters around it behave
	 * the same way.
	 */
	public void setNString(int parameterIndex, String value) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLException("Not support now");
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		throw new SQLException("Not support now");
	}

}
