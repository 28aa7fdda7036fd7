/*
 * Implements ResultSetMetaData by forwarding each query about column names, types, sizes and flags
 * to a wrapped instance given to the constructor, returning its answers unchanged. isWrapperFor
 * and unwrap are the exceptions and always throw SQLException instead of delegating.
 */
package com.telrito.common.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class IResultSetMetaData implements ResultSetMetaData
{
   /**
    * Assigned once in the constructor after AssertUtil.assertNotNull checks it; every forwarding
    * method reads it.
    */
   ResultSetMetaData _meta                     = null;

   public IResultSetMetaData(ResultSetMetaData realMeta)
   {
      AssertUtil.assertNotNull(realMeta,"Meta Data");
      _meta = realMeta;

   }

   /**
    * Column indexes pass through unchanged, so they follow the JDBC rule of starting at 1.
    */
   @Override
   public String getCatalogName(int column) throws SQLException
   {
      return _meta.getCatalogName(column);
   }

   @Override
   public String getColumnClassName(int column) throws SQLException
   {
      return _meta.getColumnClassName(column);
   }

   @Override
   public int getColumnCount() throws SQLException
   {
      return _meta.getColumnCount();
   }

   @Override
   public int getColumnDisplaySize(int column) throws SQLException
   {
      return _meta.getColumnDisplaySize(column);
   }

   @Override
   public String getColumnLabel(int column) throws SQLException
   {
      return _meta.getColumnLabel(column);
   }

   @Override
   public String getColumnName(int column) throws SQLException
   {
      return _meta.getColumnName(column);
   }

   @Override
   public int getColumnType(int column) throws SQLException
   {
      return _meta.getColumnType(column);
   }

   @Override
   public String getColumnTypeName(int column) throws SQLException
   {
      return _meta.getColumnTypeName(column);
   }

   @Override
   public int getPrecision(int column) throws SQLException
   {
      return _meta.getPrecision(column);
   }

   @Override
   public int getScale(int column) throws SQLException
   {
      return _meta.getScale(column);
   }

   @Override
   public String getSchemaName(int column) throws SQLException
   {
      return _meta.getSchemaName(column);
   }

   @Override
   public String getTableName(int column) throws SQLException
   {
      return _meta.getTableName(column);
   }

   @Override
   public boolean isAutoIncrement(int column) throws SQLException
   {
      return _meta.isAutoIncrement(column);
   }

   @Override
   public boolean isCaseSensitive(int column) throws SQLException
   {
      return _meta.isCaseSensitive(column);
   }

   @Override
   public boolean isCurrency(int column) throws SQLException
   {
      return _meta.isCurrency(column);
   }

   @Override
   public boolean isDefinitelyWritable(int column) throws SQLException
   {
      return _meta.isDefinitelyWritable(column);
   }

   @Override
   public int isNullable(int column) throws SQLException
   {
      return _meta.isNullable(column);
   }

   @Override
   public boolean isReadOnly(int column) throws SQLException
   {
      return _meta.isReadOnly(column);
   }

   @Override
   public boolean isSearchable(int column) throws SQLException
   {
      return _meta.isSearchable(column);
   }

   @Override
   public boolean isSigned(int column) throws SQLException
   {
      return _meta.isSigned(column);
   }

   @Override
   public boolean isWritable(int column) throws SQLException
   {
      return _meta.isWritable(column);
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
      // Throws rather than returning false, so callers probing for a wrapped type must catch
      // SQLException.
      throw new SQLException("Not support now");
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      // Likewise throws instead of returning the wrapped metadata, so _meta cannot be reached
      // through unwrap.
      throw new SQLException("Not support now");
   }
}
