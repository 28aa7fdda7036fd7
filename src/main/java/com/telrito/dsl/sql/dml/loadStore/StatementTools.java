/*
 * Binds a text value to a PreparedStatement parameter, picking the setter from a java.sql.Types
 * code. A null string becomes setNull with that type; otherwise the text is parsed for the
 * matching setter, and types not listed go to setString.
 */
package com.telrito.dsl.sql.dml.loadStore;

import com.telrito.common.util.Base64Util;
import com.telrito.common.util.DateUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class StatementTools {
	protected StatementTools() {
		super();
	}

	/**
	 * i is the JDBC parameter index, counted from 1. Parse failures propagate, e.g.
	 * Integer.valueOf throws NumberFormatException for "true" on a BIT column.
	 */
	public static void setPreparedStatementValue(PreparedStatement pstmt, int i, String inString, int sqlType,
			boolean timeUTC) throws SQLException {
		if (inString == null) {
			pstmt.setNull(i, sqlType);
		} else {
			switch (sqlType) {
			case java.sql.Types.BIT:
			case java.sql.Types.TINYINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
				pstmt.setInt(i, Integer.valueOf(inString));
				break;
			case java.sql.Types.DOUBLE:
			case java.sql.Types.REAL:
				pstmt.setDouble(i, Double.valueOf(inString));
				break;
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				/** Numeric 可以表示超长整数 */
				pstmt.setBigDecimal(i, new BigDecimal(inString));
				break;
			case java.sql.Types.FLOAT:
				pstmt.setDouble(i, Double.valueOf(inString));
				break;
			case java.sql.Types.BIGINT:
				pstmt.setLong(i, Long.valueOf(inString));
				break;
			case java.sql.Types.BOOLEAN:
				// Boolean.valueOf gives true only for "true" in any letter case; every other
				// string binds false.
				pstmt.setBoolean(i, Boolean.valueOf(inString));
				break;
			case java.sql.Types.DATE:
				pstmt.setDate(i, DateUtils.parseSQLDate(inString));
				break;
			case java.sql.Types.TIME:
			case java.sql.Types.TIME_WITH_TIMEZONE:
				pstmt.setTime(i, DateUtils.parseSQLTime(inString));
				break;
			case java.sql.Types.TIMESTAMP:
			case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
				// timeUTC picks which DateUtils parser reads the timestamp text.
				pstmt.setTimestamp(i, timeUTC ? DateUtils.parseSQLUTC(inString) : DateUtils.parseSQLISOTime(inString));
				break;
			case java.sql.Types.BINARY:
			case java.sql.Types.BLOB:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
				// Binary types expect Base64 text, decoded to bytes.
				pstmt.setBytes(i, Base64Util.base64ToByteArray(inString));
				break;
			case java.sql.Types.NULL:// 空类型
				// Types.NULL binds SQL NULL even when text is present.
				pstmt.setNull(i, sqlType);
				break;
			default:
				pstmt.setString(i, inString);
				break;
			}
		}
	}
}
