/*
 * Drives CmnThreadPool. addTask starts a thread that submits count tasks to the static pool field,
 * and printPoolStatus prints that same field. Each task prints three lines around two sleeps of
 * half its time. main runs only testMultiThreadAddTask, which builds its own local pool and floods
 * it from 1000 threads.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

public class TestCmnThreadPool 
{
	static CmnThreadPool  pool = null;
	
	public static void addTask(final String sName,final int count,final long lTime)
	{
		new Thread( new ToolUtilities.USRunnable(sName,count,lTime) {

			@Override
			public void run() 
			{
				// USRunnable arguments are read back by position in constructor order: name 0,
				// count 1, time 2.
				String sName = getString(0);
				int iCount = getInt(1);
				long lTime = getLong(2);
				
				for(int i=0;i<iCount;i++)
				{
					// Each task carries key name_i, a 1-based index and the time. For example,
					// addTask("A",3,1000) submits A_0 to A_2 with indices 1 to 3, each sleeping
					// 500 ms twice.
					pool.run( new CmnRunnable(sName + "_" + i,i+1,lTime) {
						
						@Override
						public void run() 
						{
							String sName = getKey();
							int index = getInt(0);
							long lTime = getLong(1);
							
							String printName = sName + " : " + index;
							System.out.println("This is " + printName);
							
							try
							{
								ToolUtilities.sleep(lTime/2);
							}
							catch(Throwable err)
							{
								err.printStackTrace();
							}
							
							System.out.println("Running " + printName);
							
							try
							{
								ToolUtilities.sleep(lTime/2);
							}
							catch(Throwable err)
							{
								err.printStackTrace();
							}
							
							System.out.println("End "+ printName);
						}
					});
				}
			}
		} ).start();
	}
	
	public static void printPoolStatus()
	{
		System.err.println(pool.toString());
	}
	
	public static void main(String[] args)
	{
		testMultiThreadAddTask();
	}
	
	static class TasktoAddTask extends Thread
	{	
		CmnThreadPool _pool = null;
		
		public TasktoAddTask(CmnThreadPool pool)
		{
			this._pool=pool;
		}
		
		public void run()
		{
			while(true)
			{
				_pool.run(new CmnRunnable(){

					@Override
					public void run() 
					{
						ToolUtilities.sleep(1000);
						System.out.println("quit");
					}
				});
				ToolUtilities.sleep(10);
			}
		}
	}
	
	public static void testMultiThreadAddTask()
	{
		CmnThreadPool pool = new CmnThreadPool("LALA",0,10);
		
		// 1000 threads each submit a 1-second task about every 10 ms, which is up to roughly
		// 100000 submissions a second.
		for(int i=0; i<1000; i++)
		{
			new TasktoAddTask(pool).start();
		}
	}
	
}
