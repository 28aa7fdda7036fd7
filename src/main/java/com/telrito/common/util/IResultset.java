/*
 * Wraps a single JDBC ResultSet and forwards most calls to it unchanged, and adds a way to close
 * the statement that produced it. Column reads, cursor moves and row updates pass straight through
 * to the wrapped result set, so their results, cursor state and exceptions are the driver's own.
 * Metadata comes back inside another wrapper. The two fetch-hint setters swallow failures. The
 * later JDBC additions (national-character, RowId, SQLXML, long-length and length-free stream
 * updates, typed getObject, unwrapping, holdability and isClosed) throw SQLException without
 * touching the wrapped object.
 */
package com.telrito.common.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * <p>
 * Wraps a JDBC ResultSet and delegates to it.
 * The owning Statement can be closed through {@link #closeStatement()}.
 * Newer JDBC methods are not supported and throw SQLException.
 * </p>
 */
public class IResultset implements ResultSet {

	/**
	 * The wrapped result set, which every delegating method dereferences directly. It is
	 * package-private and not final, so code in this package can replace it after construction,
	 * and each later call then goes to the new object.
	 */
	ResultSet _rs=null;
	/**
	 * Passes the argument to AssertUtil.assertNotNull with the label "Result Set", then stores the
	 * reference as the delegate. Nothing is copied or opened here, so the wrapper lives only as
	 * long as the driver's result set and the statement that owns it.
	 */
	public IResultset(ResultSet realRS) {
		AssertUtil.assertNotNull(realRS, "Result Set");
		this._rs = realRS;
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Cursor positioning is the driver's own. For example, absolute(-1) moves to the last row
		// and absolute(0) moves before the first. On a forward-only result set the driver throws,
		// and that exception reaches the caller unchanged.
		return _rs.absolute(row);
	}

	@Override
	public void afterLast() throws SQLException {
		// Like beforeFirst below, this needs a scrollable result set; the wrapper adds no
		// scrolling of its own.
		_rs.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		_rs.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		// Discards only the updateXxx changes made to the current row since the last updateRow,
		// and has effect only while the wrapped result set is updatable.
		_rs.cancelRowUpdates();
		
	}

	@Override
	public void clearWarnings() throws SQLException {
		_rs.clearWarnings();
		
	}

	
	@Override
	public void close() throws SQLException {
		// Closes only the wrapped result set. The owning Statement stays open, so callers that
		// created the statement should use closeStatement or close the statement directly.
		_rs.close();
	}
	/**
	 * Closes the statement that produced the wrapped result set, found through getStatement. Under
	 * JDBC, closing a Statement also closes its current ResultSet, so one call releases both. Call
	 * it before close, because getStatement on a closed result set may throw SQLException.
	 */
	public void closeStatement() throws SQLException {
		// getStatement returns null when the result set did not come from a Statement, such as one
		// built by a DatabaseMetaData method. In that case nothing is closed and the result set
		// stays open.
		if(getStatement()==null)return;
		// getStatement is called a second time here rather than cached; both calls go to the same
		// wrapped result set.
		getStatement().close();
	}

	@Override
	public void deleteRow() throws SQLException {
		_rs.deleteRow();
	}

	@Override
	public int findColumn(String columnName) throws SQLException {
		// Returns the 1-based index of the named column. When labels repeat, the driver returns
		// the first match.
		return _rs.findColumn(columnName);
	}

	@Override
	public boolean first() throws SQLException {
		// Returns false when the result set has no rows, so an empty result can be detected
		// without calling next.
		return _rs.first();
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		return _rs.getArray(columnIndex);
	}

	@Override
	public Array getArray(String columnName) throws SQLException {
		return _rs.getArray(columnName);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return _rs.getAsciiStream(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return _rs.getAsciiStream(columnName);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return _rs.getBigDecimal(columnIndex);
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return _rs.getBigDecimal(columnName);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// The scale forms pass the scale to the driver, which sets the digits after the decimal
		// point; the wrapper does no rounding itself.
		return _rs.getBigDecimal(columnIndex,scale);
	}

	@Override
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return _rs.getBigDecimal(columnName,scale);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// Streams are tied to the current row and may be invalidated by the next cursor move or
		// column read, so read them fully before calling next.
		return _rs.getBinaryStream(columnIndex);
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return _rs.getBinaryStream(columnName);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		return _rs.getBlob(columnIndex);
	}

	@Override
	public Blob getBlob(String columnName) throws SQLException {
		return _rs.getBlob(columnName);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		// Like the other primitive getters, a SQL NULL comes back as false here, or as zero for
		// the numeric types. Calling wasNull right after this call tells the two apart.
		return _rs.getBoolean(columnIndex);
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		return _rs.getBoolean(columnName);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return _rs.getByte(columnIndex);
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		return _rs.getByte(columnName);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return _rs.getBytes(columnIndex);
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		return _rs.getBytes(columnName);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return _rs.getCharacterStream(columnIndex);
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		return _rs.getCharacterStream(columnName);
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		return _rs.getClob(columnIndex);
	}

	@Override
	public Clob getClob(String columnName) throws SQLException {
		return _rs.getClob(columnName);
	}

	@Override
	public int getConcurrency() throws SQLException {
		// Reports whether the wrapped result set is read-only or updatable. The updateXxx methods
		// below succeed only on an updatable one.
		return _rs.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		return _rs.getCursorName();
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return _rs.getDate(columnIndex);
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		return _rs.getDate(columnName);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar variants let the driver build the value in that calendar's time zone
		// instead of the JVM default; the calendar is handed over unchanged.
		return _rs.getDate(columnIndex,cal);
	}

	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return _rs.getDate(columnName,cal);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return _rs.getDouble(columnIndex);
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		return _rs.getDouble(columnName);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return _rs.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return _rs.getFetchSize();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return _rs.getFloat(columnIndex);
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		return _rs.getFloat(columnName);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return _rs.getInt(columnIndex);
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		return _rs.getInt(columnName);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return _rs.getLong(columnIndex);
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		return _rs.getLong(columnName);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Each call wraps the driver's metadata in a new IResultSetMetaData, so two calls return
		// different wrapper objects.
		return new IResultSetMetaData(_rs.getMetaData());
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// The driver chooses the Java type for the column. The map overloads below pass a type map
		// for SQL user-defined types through unchanged.
		return _rs.getObject(columnIndex);
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		return _rs.getObject(columnName);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map)
			throws SQLException {
		return _rs.getObject(columnIndex,map);
	}

	@Override
	public Object getObject(String columnName, Map<String, Class<?>> map)
			throws SQLException {
		return _rs.getObject(columnName,map);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		return _rs.getRef(columnIndex);
	}

	@Override
	public Ref getRef(String columnName) throws SQLException {
		return _rs.getRef(columnName);
	}

	@Override
	public int getRow() throws SQLException {
		// Row numbers start at 1. A return of 0 means there is no current row, for example before
		// the first row or after the last.
		return _rs.getRow();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return _rs.getShort(columnIndex);
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		return _rs.getShort(columnName);
	}

	@Override
	public Statement getStatement() throws SQLException {
		// Returns the driver's Statement itself, not a wrapper, and closeStatement relies on this
		// lookup.
		return _rs.getStatement();
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		return _rs.getString(columnIndex);
	}

	@Override
	public String getString(String columnName) throws SQLException {
		return _rs.getString(columnName);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return _rs.getTime(columnIndex);
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		return _rs.getTime(columnName);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return _rs.getTime(columnIndex,cal);
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return _rs.getTime(columnName,cal);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return _rs.getTimestamp(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return _rs.getTimestamp(columnName);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return _rs.getTimestamp(columnIndex,cal);
	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return _rs.getTimestamp(columnName,cal);
	}

	@Override
	public int getType() throws SQLException {
		// Reports the scroll type. absolute, previous, first and the other backward moves need a
		// scrollable type, which the wrapper cannot add.
		return _rs.getType();
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		// The driver builds the URL from the column value and throws SQLException if the value is
		// malformed.
		return _rs.getURL(columnIndex);
	}

	@Override
	public URL getURL(String columnName) throws SQLException {
		return _rs.getURL(columnName);
	}

	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// The deprecation warning for this JDBC method is suppressed, but the call still goes to
		// the driver, which decides whether to support it.
		return _rs.getUnicodeStream(columnIndex);
	}

	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return _rs.getUnicodeStream(columnName);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// Returns the head of the driver's warning chain, or null if there are none; clearWarnings
		// above empties the chain.
		return _rs.getWarnings();
	}

	@Override
	public void insertRow() throws SQLException {
		// Valid only after moveToInsertRow has placed the cursor on the insert row and the
		// updateXxx calls have filled it; the driver enforces both.
		_rs.insertRow();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return _rs.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return _rs.isBeforeFirst();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return _rs.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		// Answering may require the driver to fetch ahead to see whether another row exists.
		return _rs.isLast();
	}

	@Override
	public boolean last() throws SQLException {
		return _rs.last();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		_rs.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		// The driver remembers the current row, so moveToCurrentRow above can return to it after
		// insertRow.
		_rs.moveToInsertRow();
	}

	@Override
	public boolean next() throws SQLException {
		// Returns false once the cursor passes the last row. That cursor state lives only in the
		// wrapped result set.
		return _rs.next();
	}

	@Override
	public boolean previous() throws SQLException {
		return _rs.previous();
	}

	@Override
	public void refreshRow() throws SQLException {
		_rs.refreshRow();
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		// Moves by a signed offset from the current row. For example, from row 3, relative(-2)
		// lands on row 1 and relative(0) stays put.
		return _rs.relative(rows);
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return _rs.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return _rs.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return _rs.rowUpdated();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Any exception from the driver, including SQLException for an unsupported direction, is
		// caught and dropped. The call always returns normally even if the direction is unchanged;
		// getFetchDirection shows what took effect.
		try{_rs.setFetchDirection(direction);}catch(Exception e){}
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// Same pattern as setFetchDirection: a rejected size, for example a negative one, is
		// swallowed and the previous size stays. getFetchSize shows the value actually in use.
		try{_rs.setFetchSize(rows);}catch(Exception e){}
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		// Each updateXxx below changes only the current row or the insert row in the driver's
		// buffer. Nothing reaches the database until updateRow or insertRow runs.
		_rs.updateArray(columnIndex, x);
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		_rs.updateArray(columnName, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// The int-length overloads of the stream updaters are forwarded; the long-length and
		// length-free overloads further down are not.
		_rs.updateAsciiStream(columnIndex, x,length);
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		_rs.updateAsciiStream(columnName, x,length);
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		_rs.updateBigDecimal(columnIndex, x);
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		_rs.updateBigDecimal(columnName, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		_rs.updateBinaryStream(columnIndex,x,length);
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		_rs.updateBinaryStream(columnName, x,length);
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		_rs.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		_rs.updateBlob(columnName, x);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		_rs.updateBoolean(columnIndex, x);
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		_rs.updateBoolean(columnName, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		_rs.updateByte(columnIndex, x);
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		_rs.updateByte(columnName, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		_rs.updateBytes(columnIndex, x);
	}

	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		_rs.updateBytes(columnName, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		_rs.updateCharacterStream(columnIndex, x,length);
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		_rs.updateCharacterStream(columnName, reader,length);
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		_rs.updateClob(columnIndex, x);
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		_rs.updateClob(columnName, x);
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		_rs.updateDate(columnIndex, x);
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		_rs.updateDate(columnName, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		_rs.updateDouble(columnIndex, x);
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		_rs.updateDouble(columnName, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		_rs.updateFloat(columnIndex, x);
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		_rs.updateFloat(columnName, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		_rs.updateInt(columnIndex, x);
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		_rs.updateInt(columnName, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		_rs.updateLong(columnIndex, x);
	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		_rs.updateLong(columnName, x);
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		_rs.updateNull(columnIndex);
	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		_rs.updateNull(columnName);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		_rs.updateObject(columnIndex, x);
	}

	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		_rs.updateObject(columnName, x);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		// The scale is forwarded for the driver to apply to numeric values; the wrapper does not
		// check it.
		_rs.updateObject(columnIndex, x,scale);
	}

	@Override
	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		_rs.updateObject(columnName, x,scale);
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		_rs.updateRef(columnIndex, x);
	}

	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		_rs.updateRef(columnName, x);
	}

	@Override
	public void updateRow() throws SQLException {
		// Writes the buffered column updates of the current row to the database. The driver throws
		// if the cursor is on the insert row.
		_rs.updateRow();
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		_rs.updateShort(columnIndex, x);
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		_rs.updateShort(columnName, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		_rs.updateString(columnIndex, x);
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		_rs.updateString(columnName, x);
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		_rs.updateTime(columnIndex, x);
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		_rs.updateTime(columnName, x);
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		_rs.updateTimestamp(columnIndex, x);
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		_rs.updateTimestamp(columnName, x);
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Reports on the most recent getXxx call only, so call it right after the read in question
		// and before the next read.
		return _rs.wasNull();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Always throws instead of answering, so code that probes for an interface through this
		// wrapper gets SQLException even when asking about ResultSet itself.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping is refused for every interface, so the driver's own result set cannot be
		// obtained through this method.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public int getHoldability() throws SQLException {
		// Throws rather than forwarding, even though the wrapped result set could answer;
		// holdability can be read from the owning Statement, reached through getStatement.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		// The national-character, RowId and SQLXML readers from here on throw SQLException without
		// consulting the wrapped result set, whatever the column holds.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public Reader getNCharacterStream(String columnName) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public NClob getNClob(String columnName) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public String getNString(String columnName) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public RowId getRowId(String columnName) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public SQLXML getSQLXML(String columnName) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public boolean isClosed() throws SQLException {
		 // Cannot be used to test the wrapper's state because it throws instead of returning a
		 // boolean. Callers must track closing themselves or catch the exception.
		 throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		// The length-free and long-length stream updaters throw without calling the driver; the
		// int-length overloads earlier in the class are the working path. For example,
		// updateAsciiStream(1, in, 10) is forwarded, while updateAsciiStream(1, in, 10L) throws.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		// Only the Blob-object overloads of updateBlob reach the driver; these InputStream forms
		// throw.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBlob(String columnName, InputStream x)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateBlob(String columnName, InputStream x, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader)
			throws SQLException {
		// Only the int-length updateCharacterStream overloads are forwarded; this Reader-only form
		// and the long-length forms below throw.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		// Only updateClob with a Clob object is forwarded; the Reader-based overloads throw.
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateClob(String columnName, Reader reader)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateClob(String columnName, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader reader)
			throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		throw new SQLException("Not support in JDK 1.5");
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		// This group throws with a different message, "Not support now", so code that matches on
		// the message text must handle both strings.
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNClob(String columnName, NClob x) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNClob(String columnName, Reader reader)
			throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNClob(String columnName, Reader reader, long length)
			throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		// updateString is the forwarded alternative for text columns; this national-character form
		// never reaches the driver.
		throw new SQLException("Not support now");
	}

	@Override
	public void updateNString(String columnName, String x) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		// RowId and SQLXML updates throw for both the index and the name form.
		throw new SQLException("Not support now");
	}

	@Override
	public void updateRowId(String columnName, RowId x) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
		throw new SQLException("Not support now");
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// The typed getObject overloads throw, while the untyped and type-map overloads above are
		// forwarded. Callers that need a specific class must convert the result of getObject(int)
		// themselves.
		throw new SQLException("Not support now");
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException {
		throw new SQLException("Not support now");
	}

	

}
