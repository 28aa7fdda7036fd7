/*
 * Wraps one JDBC connection, opens it through ToolUtilities.connectDB with a bounded retry loop,
 * and keeps the statements and result sets it hands out so that release can close them all
 * together. The parameters stored on a successful connect are reused by getValidConn, which
 * reconnects lazily when the connection is null or closed and which each query, execute, commit
 * and rollback path calls first. getValidConn throws once destroyThis has run. When transactions
 * are supported, connectDB turns autocommit off, so writes become durable only through commit,
 * either explicitly or through the blAutoCommit flag of executeSQL and executeSQLBatch. The query
 * methods leave their statement and result set open and tracked until release, while queryValue,
 * executeSQL and executeSQLBatch close their own.
 */
package com.telrito.common.util;

import com.project.gui.common.DBDataSourceIntf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class IConnectDB
{
   /**
    * Set by destroyThis and never reset in this class, so after destruction getValidConn throws on
    * every call and the instance cannot be reconnected.
    */
   boolean _destroy                                    = false;

   /**
    * Null until a constructor supplies it or connectDB succeeds; release(true) closes it but does
    * not null it, so isConnected relies on isClosed afterwards.
    */
   Connection _conn = null;
   String _driverClass;
   String _urlDB;
   String _userName;
   /**
    * Kept only so getValidConn can reconnect with the same credentials; there is no getter for it.
    */
   String _passwd;
   /**
    * Null until a connectDB call succeeds, and getValidConn passes that null on when it reconnects
    * an instance built by the four-argument constructors.
    */
   Properties _props;
   /**
    * Statements created by newStatement and newPreparedStatement; they stay open so the result
    * sets from query remain readable, and only release closes and clears them, so each query call
    * grows the list until then.
    */
   Vector<Statement> _rtStatements                  = new Vector();
   /**
    * Wrapped result sets returned by the query methods, closed by release before the statements
    * that produced them.
    */
   Vector<ResultSet> _rtResultset             = new Vector();

   /**
    * When true, new statements ask for forward-only, read-only cursors and fall back to a default
    * statement if the driver rejects that request.
    */
   boolean _isCursorForwardReadOnly          = true;
   /**
    * Applied to every result set returned by query; zero or a negative value skips setting it.
    */
   int _defaultFetchSize                     = 500;
   /**
    * Number of retries after the first failed attempt, so the default 1 allows two attempts;
    * volatile because the getter and setter are not synchronized while connectDB reads it.
    */
   volatile int _retryConnectTime = 1; 
   /**
    * Value passed to ToolUtilities.sleep between failed connection attempts.
    */
   volatile long _retryConnectInterval = 500; 

   public boolean isCursorForwardReadOnly()
   {
      return _isCursorForwardReadOnly;
   }

   public void setCursorForwardReadOnly(boolean blCursorForwardReadOnly)
   {
      this._isCursorForwardReadOnly = blCursorForwardReadOnly;
   }

   //*****************************************************************************

   public int getDefaultFetchSize() { return _defaultFetchSize; }

   public void setDefaultFetchSize(int fetchSize) { this._defaultFetchSize = fetchSize; }

   //*****************************************************************************

   public IConnectDB(Connection conn)
   {
      // An instance built this way has no driver class or URL, so getValidConn cannot reconnect it
      // and returns the closed connection as is.
      this._conn = conn;
   }

   /**
    * Leaves every field unset; the static connectDB factories use this and then connect
    * immediately.
    */
   public IConnectDB()
   {

   }

   public IConnectDB(DBDataSourceIntf dbConnInfo)
   {
      // Only copies the four connection fields, ignoring the user map; nothing connects until
      // getValidConn finds no open connection.
      this(dbConnInfo.getDriverClass(), dbConnInfo.getUrl(), dbConnInfo.getUserName(), dbConnInfo.getPassword());
   }

   public IConnectDB(String driverClass, String urlDB, String userName, String passwd)
   {
      this._driverClass = driverClass;
      this._urlDB       = urlDB;
      this._userName    = userName;
      this._passwd      = passwd;
   }

   public String getDriverClass()
   {
      return _driverClass;
   }

   public String getUrlDB()
   {
      return _urlDB;
   }

   public String getUserName()
   {
      return _userName;
   }

   public Properties getProperties()
   {
      return _props;
   }

   //*****************************************************************************

   public synchronized void destroyThis() { _destroy = true;}

   public synchronized boolean isDestroyed() { return _destroy; }


   //*****************************************************************************

   public void assertNoDestroyed()
   {
      // Checked before any connection work, so a destroyed instance fails even if its connection
      // is still open.
      if ( isDestroyed() )
      {
         throw new RuntimeException(SrvRes.getString(("Database connection is destroyed"))); //数据库连接已销毁
      }
   }

   //*****************************************************************************

   public String getDBType()
   {
      // Depends on the stored driver class, which is null for an instance built from a bare
      // Connection.
      return dbutil.getDBType(getDriverClass());
   }

   //*****************************************************************************

   protected synchronized boolean isDirty()
   {
      // Because release leaves _conn non-null, this stays true once a connection has existed, so
      // every later connectDB calls release first.
      return _conn != null || ! _rtResultset.isEmpty() || ! _rtStatements.isEmpty();
   }

   //*****************************************************************************

   public synchronized boolean isConnected() throws java.sql.SQLException
   {
      // Synchronized together with connectDB so a reconnect cannot swap the connection between the
      // null check and isClosed.
      return _conn != null && !_conn.isClosed();
   }

   //*****************************************************************************

   public synchronized void release()
   {
      release(true);
   }

   //*****************************************************************************

   public synchronized void release(boolean isCloseConn)
   {
      // Result sets are closed before their statements, and both before the connection.
      if (!ToolUtilities.isCollectionEmpty(_rtResultset))
      {
         for (ResultSet rs : _rtResultset)
         {
            Utils.close(rs);
         }
         _rtResultset.clear();
      }

      if (!ToolUtilities.isCollectionEmpty(_rtStatements))
      {
         for (Statement st : _rtStatements)
         {
            Utils.close(st);
         }
         _rtStatements.clear();
      }

      // Passing false closes cursors and statements but keeps the connection, with any uncommitted
      // work, open.
      if (isCloseConn)
      {
         Utils.close(this._conn);
      }
   }

   //*****************************************************************************

   public void releaseAndDestroy()
   {
      // release closes the connection first; the destroy flag then blocks getValidConn from
      // opening a new one.
      release();
      destroyThis();
   }

   //*****************************************************************************

   public static IConnectDB connectDB(DBDataSourceIntf dbConnInfo) throws Exception
   {
      // The user map, if any, is copied into the connection properties; a failure propagates from
      // here, so no half-connected instance is returned.
      IConnectDB conn = new IConnectDB();
      Properties props = new Properties();
      if ( dbConnInfo.getUserMap() != null )
      {
         props.putAll(dbConnInfo.getUserMap());
      }

      conn.connectDB(dbConnInfo.getDriverClass(), dbConnInfo.getUrl(), dbConnInfo.getUserName(), dbConnInfo.getPassword(),props);

      return conn;
   }

   //*****************************************************************************

   public static IConnectDB connectDB(DBDataSourceIntf dbConnInfo, int retryTime, long retryInterval) throws Exception
   {
      IConnectDB conn = new IConnectDB();
      // The retry settings must be set before connectDB, which reads the retry count once when it
      // starts.
      conn.setRetryConnectTime(retryTime);
      conn.setRetryConnectInterval(retryInterval);
      Properties props = new Properties();
      if ( dbConnInfo.getUserMap() != null )
      {
         props.putAll(dbConnInfo.getUserMap());
      }
      conn.connectDB(dbConnInfo.getDriverClass(), dbConnInfo.getUrl(), dbConnInfo.getUserName(), dbConnInfo.getPassword(),props);

      return conn;
   }

   //*****************************************************************************

   public static void release(IConnectDB conn)
   {
      // Null-safe shortcut that also closes the connection but does not mark the instance
      // destroyed.
      if(conn!=null)
         conn.release();
   }

   //*****************************************************************************

   public synchronized void connectDB(String driverClass, String urlDB, String userName, String passwd) throws Exception
   {
      // Connects with empty properties rather than null.
      connectDB(driverClass, urlDB, userName, passwd, new Properties());
   }

   //***************************************************************

   public synchronized void connectDB(String driverClass, String urlDB, String userName, String passwd, Properties props)
         throws Exception
   {
      // Any earlier connection and tracked resources are closed first, which also invalidates
      // result sets a caller may still hold.
      if ( isDirty() )
      {
         release();
      }

      // Post-decrement check: with iRetry 1 the first failure sees 1 and sleeps, the second sees 0
      // and throws, giving retry count plus one attempts; zero or negative values allow one
      // attempt.
      int iRetry = this.getRetryConnectTime();

      while (true)
      {
         try
         {
            _conn = ToolUtilities.connectDB(driverClass, urlDB, userName, passwd, props);
            // The stored parameters change only after a connection opens, so a failed attempt
            // keeps the previous ones for getValidConn.
            this._driverClass = driverClass;
            this._urlDB       = urlDB;
            this._userName    = userName;
            this._passwd      = passwd;
            this._props       = props;

            // Autocommit off is what makes the commit and rollback calls elsewhere meaningful.
            if ( isSupportTransaction() )
            {
               try
               {
                  // a failing setAutoCommit is ignored
                  this._conn.setAutoCommit(false);
               } catch (Exception e)
               {
               }
            }

            break;
         } catch (Throwable exp)
         {
            // Throwable is caught, so errors as well as exceptions are retried; the final
            // exception wraps the last failure and names the URL.
            if( iRetry-- <= 0 )
            {
               throw new Exception(SrvRes.getString("Failed to connect DB")+" : "+urlDB,exp);
            }
            else
            {
               ToolUtilities.sleep(this.getRetryConnectInterval()); //休眠后再尝试重接
            }
         }
      }
   }

   //*****************************************************************************

   public Connection getValidConn()
   {
      assertNoDestroyed();

      try
      {
         if(! isConnected())
         {
            // Reconnects only when driver class and URL are known; otherwise the current
            // connection is returned even if it is null or closed.
            if ( ! ToolUtilities.isStringEmpty(getDriverClass())
                  && ! ToolUtilities.isStringEmpty(getUrlDB()) )
            {
               connectDB(getDriverClass(), getUrlDB(), getUserName(), this._passwd, this._props);
            }

         }

         return _conn;
      } catch (Exception exp)
      {
         // Connection and SQL failures reach callers unchecked, which is why the query methods can
         // use this without a catch.
         throw new RuntimeException("Connection is invalid",exp);
      }
   }

   //*****************************************************************************

   public Connection getPrivateConn() { return _conn; }

   //***************************************************************

   boolean isSupportTransaction = true;

   /**
    * Must be set before connectDB to keep autocommit on; when false, commit, rollback and the
    * blAutoCommit paths do nothing.
    */
   public void setSupportTransaction(boolean isSupport)
   {
      isSupportTransaction = isSupport;
   }

   public boolean isSupportTransaction()
   {
      return isSupportTransaction;
   }

   //***************************************************************

   protected synchronized PreparedStatement newPreparedStatement(String sql) throws java.sql.SQLException
   {
      Connection conn = getValidConn();

      PreparedStatement pstat = null;
      // Statements whose driver rejects the forward-only, read-only request get a default prepared
      // statement instead of failing.
      if ( isCursorForwardReadOnly() )
      {
         try
         {
            pstat = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
         }
         catch (java.sql.SQLException exp)
         {
            pstat = conn.prepareStatement(sql);
         }
      }
      else
      {
         pstat = conn.prepareStatement(sql);
      }

      // Registered so release closes it; the caller should not rely on it outliving release.
      _rtStatements.add(pstat);

      return pstat;
   }

   //*****************************************************************************

   protected synchronized Statement newStatement() throws java.sql.SQLException
   {
      Connection conn = getValidConn();

      Statement st = null;

      if ( isCursorForwardReadOnly() )
      {
         try
         {
            st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
         }
         catch (SQLException err)
         {
            st = conn.createStatement();
         }
      }
      else
      {
         st = conn.createStatement();
      }

      _rtStatements.add(st);

      return st;
   }


   //*****************************************************************************

   public synchronized void executeSQL(String sSQL) throws java.sql.SQLException
   {
      executeSQL(sSQL,true);
   }

   //***************************************************************

   public synchronized void executeSQL(String sSQL, boolean blAutoCommit) throws java.sql.SQLException
   {
      // The statement here is not tracked and is closed in the finally block, so nothing remains
      // open after the call.
      Connection conn = getValidConn();
      Statement  st   = null;

      try
      {
         st = conn.createStatement();
         st.execute(sSQL);

         // With blAutoCommit true the statement is committed on success and rolled back on
         // SQLException; with false both are left to the caller.
         if ( blAutoCommit )
         {
            if(isSupportTransaction())
            conn.commit();
         }
      }
      catch (java.sql.SQLException exp)
      {
         if ( blAutoCommit )
         {
            if(isSupportTransaction())
            conn.rollback();
         }
         // The original SQLException is rethrown after the rollback attempt.
         throw exp;
      }
      finally
      {
         if (st != null)
         {
            st.close();
         }
      }
   }

   //*****************************************************************************

   public synchronized void executeSQLBatch(String sql, java.util.Collection<List<Object>> rowValues, boolean blAutoCommit) throws java.sql.SQLException
   {
      // Defaults to 1000 rows per executeBatch call.
      executeSQLBatch(sql, rowValues,1000, blAutoCommit);
   }

   //***************************************************************

   public synchronized void executeSQLBatch(String sql, java.util.Collection<List<Object>> rowValues,int batch, boolean blAutoCommit) throws java.sql.SQLException
   {
      // Each row's values bind to placeholders 1, 2, ... in list order. With batch 1000 and 2500
      // rows, executeBatch runs after rows 1000 and 2000 and once more for the last 500; a batch
      // of zero or less runs every row alone.
      PreparedStatement pstat = null;
      Connection conn         = getValidConn();


      try
      {
         pstat = conn.prepareStatement(sql);

         int count= 0;
         for(List<Object> values : rowValues)
         {
            int index = 0;
            for(Object v : values)
            {
               pstat.setObject( ++index, v);
            }

            // 将数据添加到批处理
            pstat.addBatch();

            //计数器自增并判断是否超过上限
            if(++count >= batch)
            {
               //提交批操作
               pstat.executeBatch();

               //重置计数器
               count = 0;
            }
         }

         if(count > 0)
            pstat.executeBatch();   //提交剩余非提交操作

         if(blAutoCommit)
         {
            if(isSupportTransaction())
            conn.commit();
         }
      }
      catch (java.sql.SQLException exp)
      {
         // The stack trace is printed before the rollback and the rethrow.
         exp.printStackTrace();
         if(blAutoCommit)
         {
            if(isSupportTransaction())
            conn.rollback();
         }
         throw exp;
      }
      finally
      {
         Utils.close(pstat);
      }
   }

   //*****************************************************************************

   public synchronized void executeSQLBatch(Collection<String> sqls) throws java.sql.SQLException
   {
      executeSQLBatch(sqls, true);
   }

   //*****************************************************************************

   public synchronized void executeSQLBatch(java.util.Collection<String> sqls, boolean blAutoCommit) throws java.sql.SQLException
   {
      Statement stat = null;
      Connection conn         = getValidConn();

      try
      {
         stat = conn.createStatement();

         // Fixed at 100 statements per executeBatch, so 250 SQL strings run as 100, 100 and then
         // 50 after the loop.
         int batch  = 100;
         int count= 0;
         for(String sql : sqls)
         {
             stat.addBatch(sql);

            //计数器自增并判断是否超过上限
            if(++count >= batch)
            {
               //提交批操作
               stat.executeBatch();

               //重置计数器
               count = 0;
            }
         }

         if(count > 0)
            stat.executeBatch();   //提交剩余非提交操作

         if(blAutoCommit)
         {
            if(isSupportTransaction())
            conn.commit();
         }
      }
      catch (java.sql.SQLException exp)
      {
         if(blAutoCommit)
         {
            if(isSupportTransaction())
            conn.rollback();
         }
         throw exp;
      }
      finally
      {
         Utils.close(stat);
      }
   }


   //*****************************************************************************

   public synchronized int getRowBytesLength(String sql, List<Object> paramValues) throws java.sql.SQLException
   {
      // Sums the byte length, in the platform default charset, of each non-null column's string
      // form in the first row only; no rows gives 0.
      PreparedStatement pstat = null;
      ResultSet rs            = null;

      try
      {
         pstat = getValidConn().prepareStatement(sql);

         int index = 0;
         for(Object v : paramValues)
         {
            pstat.setObject( ++index, v);
         }

         rs = pstat.executeQuery();

         int total = 0;
         if( rs.next() )
         {
            ResultSetMetaData meta = rs.getMetaData();
            int len = meta.getColumnCount();
            for(int i=1;i<=len;i++)
            {
               Object v = rs.getObject(i);
               if(v!=null)
               total += v.toString().getBytes().length;
            }

         }

         return total;
      }
      finally
      {
         // Closes statement and result set itself, since neither was registered for release.
         Utils.close(pstat);
         Utils.close(rs);
      }


   }



   //*****************************************************************************

   public synchronized IResultset query(String sSQL) throws java.sql.SQLException
   {
      // The statement and the wrapped result set stay open and tracked, so the caller must
      // eventually call release.
      Statement st = newStatement();
      ResultSet rs = st.executeQuery(sSQL);
      IResultset rs2 = new IResultset(rs);

      // A failing setFetchSize is ignored here, while the parameterized query lets the same
      // failure propagate.
      if ( getDefaultFetchSize() > 0 )
      {
         try
         {
            rs2.setFetchSize(getDefaultFetchSize());
         }
         catch (Exception e)
         {
         }
      }

      _rtResultset.add(rs2);
      return rs2;
   }

   //*****************************************************************************

   public synchronized IResultset query(String sql, List<Object> values) throws java.sql.SQLException
   {
      PreparedStatement pstat = newPreparedStatement(sql);

      // values must be non-null; its size sets how many placeholders are bound.
      int len = values.size();

      for(int i=0;i<len;i++)
      {
         pstat.setObject(i+1,values.get(i));
      }

      ResultSet rs = pstat.executeQuery();

      IResultset rs2 = new IResultset(rs);

      if ( getDefaultFetchSize() > 0 )
      {
         rs2.setFetchSize(getDefaultFetchSize());
      }

      _rtResultset.add(rs2);
      return rs2;
   }

   //*****************************************************************************

   public synchronized Object queryValue(String sSQL) throws java.sql.SQLException
   {
      // Returns the first column of the first row, or null when there are no rows; the statement
      // is closed in the finally block, not tracked.
      ResultSet rs  = null;
      Statement st = null;
      try
      {
         st = getValidConn().createStatement();
         rs = st.executeQuery(sSQL);
         // A fetch size of 1 is only a hint, since just one row is read.
         rs.setFetchSize(1);

         if(! rs.next()) return null;

         return rs.getObject(1);
      }
      finally
      {
         dbutil.release(rs,st);
      }
   }

   //*****************************************************************************

   public synchronized Object queryValue(String sql, List<? extends Object> values) throws java.sql.SQLException
   {
      ResultSet rs  = null;
      PreparedStatement pstat = null;
      try
      {
         pstat = getValidConn().prepareStatement(sql);
         int len= values.size();
         for(int i=0;i<len;i++)
         {
            pstat.setObject(i+1,values.get(i));
         }

         rs = pstat.executeQuery();
         rs.setFetchSize(1);
         if(! rs.next()) return null;
         return rs.getObject(1);
      }
      finally
      {
         dbutil.release(rs,pstat);
      }
   }

   //*****************************************************************************

   public synchronized String queryString(String sSQL) throws java.sql.SQLException
   {
      Object obj = queryValue(sSQL);
      // A null or missing value is handed to ToolUtilities.getString with an empty string as the
      // default.
      return ToolUtilities.getString(obj,"");
   }

   //*****************************************************************************

   public synchronized Long queryLong(String sSQL,long lDefaultValue) throws java.sql.SQLException
   {
      Object obj = queryValue(sSQL);
      // The default is passed through to ToolUtilities.getLong along with the raw value, which is
      // null when there are no rows.
      return ToolUtilities.getLong(obj,lDefaultValue);
   }

   //*****************************************************************************

   public synchronized Double queryDouble(String sSQL,double lDefaultValue) throws java.sql.SQLException
   {
      Object obj = queryValue(sSQL);
      return ToolUtilities.getDouble(obj,lDefaultValue);
   }

   //*****************************************************************************

   public synchronized Double queryDouble(String sql, List<? extends Object> values,double defaultValue) throws java.sql.SQLException
   {
      Object v = queryValue(sql, values);

      return ToolUtilities.getDouble(v,defaultValue);
   }

   //*****************************************************************************

   public synchronized void commit() throws java.sql.SQLException
   {
      // Without transaction support this returns before getValidConn, so it neither checks
      // destruction nor reconnects.
      if ( ! isSupportTransaction() )
      {
         return;
      }
      getValidConn().commit();
   }

   //*****************************************************************************

   public synchronized void rollback() throws java.sql.SQLException
   {
      if ( ! isSupportTransaction() )
      {
         return;
      }
      // Only undoes work since the last commit because connectDB turned autocommit off.
      getValidConn().rollback();
   }

   //*****************************************************************************

   public int getRetryConnectTime()
   {
      return _retryConnectTime;
   }

   public void setRetryConnectTime(int connectTime)
   {
      this._retryConnectTime = connectTime;
   }


   //*****************************************************************************

   public long getRetryConnectInterval()
   {
      return _retryConnectInterval;
   }

   public void setRetryConnectInterval(long connectInterval)
   {
      this._retryConnectInterval = connectInterval;
   }

   //*****************************************************************************


}
