/*
 * Builds HSQLDB file-database URLs and opens either single connections or a DBPool, in the same
 * layout as the H2 helper. Here DEFAULT_OPTION adds nothing, so getUrl("data","x") gives
 * jdbc:hsqldb:file:data/x. No static block loads the driver, so a caller such as main runs
 * Class.forName(DRIVER) before connecting. main times plain and pooled connections and then stores
 * and reads back large CLOB values.
 */
package com.telrito.common.util.localDB;

import com.telrito.common.util.DBPool;
import com.telrito.common.util.IConnectDB;
import com.telrito.common.util.ToolUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class HSqlUtil {
	
    static String LOG = "HSqlDB";
    public final static String DRIVER = "org.hsqldb.jdbcDriver";
    public final static String URL_H = "jdbc:hsqldb:file:";
    public final static String DEFAULT_OPTION="";
    public final static String DEFAULT_PATH = "LocalDB";
    
    public static Connection connectDB(String dbName) throws SQLException {
        return connectDB(DEFAULT_PATH, dbName);
    }
    
    /**
     * Connects with an empty Properties object, so no user or password is supplied here, unlike
     * the pool, which is given sa.
     */
    public static Connection connectDB(String sPath,String dbName) throws SQLException {
    	Properties properties = new Properties();
        return DriverManager.getConnection(getUrl(sPath,dbName),properties);
    }
    
    public static String getUrl(String dbName){
        return getUrl(ToolUtilities.getCurrentDirectory()+"/"+HSqlUtil.DEFAULT_PATH, dbName);
    }
    
    public static String getUrl(String sPath,String dbName){
        return HSqlUtil.URL_H + sPath + "/" + dbName+ HSqlUtil.DEFAULT_OPTION;
    }
    
    public static DBPool createDBPool(String dbName) throws SQLException,
            InstantiationException, IllegalAccessException, ClassNotFoundException {
        return createDBPool(DEFAULT_PATH,dbName);
    }
    
    /**
     * The folder is made absolute before it goes into the URL, and the pool is sized with
     * setSize(1, 5).
     */
    public static DBPool createDBPool(String folderPath,String dbName) throws SQLException,
                                                                                 InstantiationException,
                                                                                 IllegalAccessException,
                                                                                 ClassNotFoundException {
        DBPool pool = new DBPool();
        pool.inspectDB(DRIVER , getUrl(ToolUtilities.getAbsolutPath(folderPath),dbName) ,"sa","");
        pool.setSize(1, 5);
        return pool;
    }
    
    /**
     * Matches on table_type 'BASE TABLE', which is the type string HSQLDB uses for ordinary
     * tables, and compares the name exactly. A null name becomes the text null inside the query.
     */
    public static boolean isTableExist(Connection conn, String sTable) throws SQLException {
		IConnectDB iconn = new IConnectDB(conn);
		// quotes are doubled so the table name stays inside the SQL literal
		String name = sTable == null ? null : sTable.replace("'", "''");
		long cnt = iconn.queryLong("SELECT count(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES where table_type='BASE TABLE' and TABLE_NAME='" + name
				+ "'", 0);
		if (cnt > 0) {
			return true;
		} else {
			return false;
		}
	}
    
    public static void main(String[] args) throws Exception {    	
    	Class.forName(DRIVER);
    	long lStart = System.currentTimeMillis();
    	Connection conn = HSqlUtil.connectDB("test1");
    	System.out.println("Connect : "+(System.currentTimeMillis()-lStart)+"ms");
    	conn.close();
    	
    	DBPool pool = createDBPool("test_pool");
    	// Each of the 100 rounds checks a connection out and straight back in, so the printed
    	// times measure pool checkout only.
    	for(int i=0;i<100;i++){
    		lStart = System.currentTimeMillis();
    		Connection connPool = pool.checkout();
    		System.out.println("Connect Pool: "+(System.currentTimeMillis()-lStart)+"ms");
    		pool.checkin(connPool);
    	}
    	
    	// The connection is returned to the pool in the finally block, so it is checked back in
    	// before shutdown even when an insert fails.
    	conn = pool.checkout();
    	IConnectDB iconn = new IConnectDB(conn);
    	try{
    		iconn.executeSQL("drop table if exists long_text");
    		iconn.executeSQL("create table long_text(id int primary key, name CLOB)");
    		String sLong = "";
    		// Builds a string of 10 times 1000 copies of the 26-letter alphabet, which is 260000
    		// characters. Because i%10 is zero only when i is 0, the progress line prints once.
    		for(int i=0;i<10;i++){
    			if(i%10==0) System.out.println("String length="+i);
    			String s="";
    			for(int j=0;j<1000;j++){
    				s+="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    			}
    			sLong+=s;
    		}
			System.out.println("Begin insert huge string");
			for(int i=0;i<100;i++){
				// The whole 260000-character string is written into the SQL text as a literal,
				// once for each of the 100 rows.
				iconn.executeSQL("insert into long_text values("+i+", '"+sLong+"')");
				System.out.println("Insert One Row :  "+i);
			}
			// Reads back a single name and prints its length, which should be 260000 if the CLOB
			// round trip kept the value whole.
			String s = iconn.queryString("select name from long_text");
			System.out.println(s.length());
    	}finally{
    		pool.checkin(conn);
    	}
		pool.shutdown();
    }
}
