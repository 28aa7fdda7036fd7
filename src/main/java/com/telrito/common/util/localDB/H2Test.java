/*
 * Benchmarks concurrent writes to a file-backed H2 database by timing how long ten threads take to
 * insert and then rewrite a million rows. main wipes the database folder, recreates the TEST table
 * and then runs testThreadInsert followed by testThreadUpdate. Each of those starts ten threads
 * that open their own connection through createConn and work on disjoint id ranges. The update
 * pass must come after the insert pass, because it rewrites the rows the inserts created.
 */
package com.telrito.common.util.localDB;

import com.telrito.common.util.ToolUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class H2Test{
	
	
	/**
	 * Prints the row count and then the first 15 characters of the name for up to 20 rows with id
	 * below 100. Because rs.next() is tested before ipos++<20, the loop stops after row 20, when
	 * ipos reaches 20. main calls this straight after creating the table, so it prints a count of
	 * 0 and no rows.
	 */
	public static void printTable(Statement stmt) throws Exception{
        ResultSet rs = stmt.executeQuery("select count(*) from test");
        rs.next();
        System.out.println("Rows : "+rs.getInt(1));
        rs.close();
        rs = stmt.executeQuery("select * from test where id < 100");
        int ipos=0;
        while (rs.next() && ipos++<20) {
            int i = rs.getInt(1);
            String s = rs.getString(2);
            System.out.println(i + ", " + s.substring(0, 15) + " ... ");
          }
	}
	
	public static void testThreadInsert(final String vv) throws Exception{
		int page = 100000;
		List<Thread> lstTh = new ArrayList<Thread>();
		for(int i=0;i<10;i++) {
			// The loop index is passed as the thread name and parsed back inside run, so each
			// thread knows its slice; thread 3 inserts ids 300000 to 399999.
			Thread th = new Thread(i+""){
				@Override
				public void run() {
					Connection conn = null;		
					Statement stmt = null;
					try {
						conn = createConn();
						stmt = conn.createStatement();
						int i = Integer.parseInt(Thread.currentThread().getName());
						String threadName = "Thread-"+i+" : ";
						int rangeA = i*page;
						int rangeB = (i+1)*page;
						long time = System.currentTimeMillis();
						long tmpTime = time;
						for (int j = rangeA; j < rangeB; j++) {
							try{
								stmt.execute("insert into TEST VALUES("+j+", '"+vv+j+"')");
								// Every 1000th id commits and prints the time since the previous
								// checkpoint. A failed row is printed and skipped, and the loop
								// carries on with the next id.
								if(j%1000==0){
									conn.commit();
									System.out.println(threadName+"Insert "+j+" : "+(System.currentTimeMillis()-tmpTime)+"ms");
									tmpTime = System.currentTimeMillis();
								}
							}catch(SQLException exp){
								exp.printStackTrace();
							}
							conn.commit();
						}
						System.out.println(threadName+"Insert "+page+" lines = "+(System.currentTimeMillis()-time)+"ms");
					}catch(Throwable err){
						err.printStackTrace();
					}finally{
						try{
							stmt.close();
							ToolUtilities.closeConnection(conn);;
						}catch(SQLException exp){
							exp.printStackTrace();
						}
					}
				}
			};
			lstTh.add(th);
			th.start();
		}
		System.out.println("Begin wait .....");
		while(!lstTh.isEmpty()){
			for(Thread th:lstTh){
				// Only one finished thread is removed per pass, and the loop breaks straight away,
				// because changing the list while the for-each is iterating it would end the
				// iteration with an exception.
				if(!th.isAlive()){
					lstTh.remove(th);
					break;
				}else{
					Thread.sleep(1);
				}
			}
			Thread.sleep(100);
		}
	}
	
	/**
	 * Works like testThreadInsert over the same ten id ranges, but overwrites Name with vv
	 * followed by the id. Here commits happen only at every 1000th id.
	 */
	public static void testThreadUpdate(final String vv) throws Exception{
		int page = 100000;
		List<Thread> lstTh = new ArrayList<Thread>();
		for(int i=0;i<10;i++) {
			Thread th = new Thread(i+""){
				@Override
				public void run() {
					Connection conn = null;		
					Statement stmt = null;
					try {
						conn = createConn();
						stmt = conn.createStatement();
						int i = Integer.parseInt(Thread.currentThread().getName());
						String threadName = "Thread-"+i+" : ";
						int rangeA = i*page;
						int rangeB = (i+1)*page;
						long time = System.currentTimeMillis();
						long tmpTime = time;
						for (int j = rangeA; j < rangeB; j++) {
							try{
								stmt.execute("update TEST set Name='"+vv+j+"' where id="+j);
								if(j%1000==0){
									conn.commit();
									System.out.println(threadName+"Update "+j+" : "+(System.currentTimeMillis()-tmpTime)+"ms");
									tmpTime = System.currentTimeMillis();
								}
							}catch(SQLException exp){
								exp.printStackTrace();
							}
						}
						System.out.println(threadName+"Update "+page+" lines = "+(System.currentTimeMillis()-time)+"ms");
					}catch(Throwable err){
						err.printStackTrace();
					}finally{
						try{
							stmt.close();
							ToolUtilities.closeConnection(conn);;
						}catch(SQLException exp){
							exp.printStackTrace();
						}
					}
				}
			};
			lstTh.add(th);
			th.start();
		}
		System.out.println("Begin wait .....");
		while(!lstTh.isEmpty()){
			for(Thread th:lstTh){
				if(!th.isAlive()){
					lstTh.remove(th);
					break;
				}else{
					Thread.sleep(1);
				}
			}
			Thread.sleep(100);
		}
	}
	
	
	/**
	 * Opens database test1 under ./H2Test/, which gives the URL
	 * jdbc:h2:file:./H2Test//test1;MVCC=TRUE.
	 */
	public static Connection createConn() throws Exception{
		return H2Util.connectDB("./H2Test/","test1");
	}
	
    public static void main(String[] args) throws SQLException {
    	// Each payload is 300 lines of 20 characters plus a newline, so 6300 characters per row.
    	String v = "";
    	String line = "";
    	for(int j=0;j<20;j++){
    		line+="b";
    	}
    	for(int i=0;i<300;i++){
    		v+=line+"\n";
    	}
    	String v2 = "";
    	String line2 = "";
    	for(int j=0;j<20;j++){
    		line2+="c";
    	}
    	for(int i=0;i<300;i++){
    		v2+=line2+"\n";
    	}
    	// Deleting the folder first makes every run start from an empty database file.
    	ToolUtilities.deleteFileFolder(new File("./H2Test/"));
		long lConnect = System.currentTimeMillis();
		Connection conn = null;
		try{
			conn = createConn();
			System.out.println("Connect : "+(System.currentTimeMillis()-lConnect)+"ms");
			long tmpTime = 0;
			Statement stmt = conn.createStatement();
			stmt.execute("drop table if exists TEST");
			stmt.execute("create table TEST(ID INT PRIMARY KEY, Name VARCHAR2)");
			conn.commit();
			printTable(stmt);
			
			stmt.close();
			
			long time = System.currentTimeMillis();
			testThreadInsert(v);
			conn.commit();
			long timeCreate = (System.currentTimeMillis()-time);
			
			time = System.currentTimeMillis();
			testThreadUpdate(v2);
			conn.commit();
			long timeUpdate = (System.currentTimeMillis()-time);
			// The printed 1000000 is 10 threads times 100000 rows each.
			System.out.println("Create "+1000000+" lines = "+timeCreate+"ms");
			System.out.println("Update "+1000000+" lines = "+timeUpdate+"ms");
		}catch(Throwable err){
    		err.printStackTrace();
    	}finally{
    		if(conn!=null){
    			ToolUtilities.closeConnection(conn);
    		}
    	}
    }
}
