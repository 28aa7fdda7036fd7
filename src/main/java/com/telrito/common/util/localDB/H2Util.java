/*
 * Builds H2 file-database URLs and opens either single connections or a DBPool as the sa user. The
 * static block loads the driver class once, when the class is first used; a missing driver is
 * passed to ToolUtilities.fatal. Each URL is URL_H plus the folder, a slash, the name and
 * DEFAULT_OPTION, so getUrl("data","x") gives jdbc:h2:file:data/x;MVCC=TRUE.
 */
package com.telrito.common.util.localDB;

import com.telrito.common.util.DBPool;
import com.telrito.common.util.IConnectDB;
import com.telrito.common.util.ToolUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class H2Util {
	
    static String LOG = "H2 DB";
    public final static String DRIVER = "org.h2.Driver";
    public final static String URL_H = "jdbc:h2:file:";
    public final static String DEFAULT_PATH = "LocalDB";
    public final static String DEFAULT_OPTION = ";MVCC=TRUE";
    
    
    static {
        try {
            Class.forName(DRIVER);
        } catch (ClassNotFoundException exp) {
            ToolUtilities.fatal(LOG, exp);
        }
    }
    
    /**
     * Uses the relative DEFAULT_PATH, so the folder is resolved against the process working
     * directory. getUrl(dbName), by contrast, prefixes ToolUtilities.getCurrentDirectory().
     */
    public static Connection connectDB(String dbName) throws SQLException {
        return connectDB(DEFAULT_PATH, dbName);
    }
    
    public static Connection connectDB(String sPath,String dbName) throws SQLException {
        return DriverManager.getConnection(getUrl(sPath,dbName), "sa", "");
    }
    
    public static String getUrl(String dbName){
    	return getUrl(ToolUtilities.getCurrentDirectory()+"/"+DEFAULT_PATH, dbName);
    }
    
    public static String getUrl(String sPath,String dbName){
    	return URL_H + sPath + "/" + dbName + DEFAULT_OPTION;
    }
    
    
    public static DBPool createDBPool(String dbName) throws SQLException,
            InstantiationException, IllegalAccessException, ClassNotFoundException {
    	return createDBPool(DEFAULT_PATH,dbName);
    }
    
    /**
     * The folder is turned into an absolute path before the URL is built. The pool is then sized
     * with setSize(1, 5).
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
     * Counts the entries in INFORMATION_SCHEMA.TABLES of type 'TABLE' whose name matches exactly,
     * and reports true when the count is positive. A null name becomes the text null inside the
     * query.
     */
    public static boolean isTableExist(Connection conn, String sTable) throws SQLException {
		IConnectDB iconn = new IConnectDB(conn);
		// quotes are doubled so the table name stays inside the SQL literal
		String name = sTable == null ? null : sTable.replace("'", "''");
		long cnt = iconn.queryLong("SELECT count(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES where table_type='TABLE' and TABLE_NAME='" + name
				+ "'", 0);
		if (cnt > 0) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Manual timing run: opens test1 under ./H2Test/, recreates TEST and inserts 10000 fixed rows
     * on one statement, printing every 10th index and the total milliseconds.
     */
    public static void main(String[] args) throws Exception {
    	Class.forName(DRIVER);
		long lStart = System.currentTimeMillis();
    	Connection conn = H2Util.connectDB("./H2Test/","test1");
    	System.out.println("Connect : "+(System.currentTimeMillis()-lStart)+"ms");
    	Statement stmt = conn.createStatement();
    	stmt.execute("drop table if exists TEST");
    	stmt.execute("create table TEST(ID INT PRIMARY KEY, Name Varchar(255))");
		
		lStart = System.currentTimeMillis();
		for (int i = 0; i < 10000; i++) {
			stmt.execute("insert into TEST VALUES("+i+", 'HelloxxxxxxxxxxxxxxxxxxxxDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx')");
			if(i%10==0){
				System.out.println(i);
			}
		}
		System.out.println((System.currentTimeMillis()-lStart)+"ms");
    }
}
