/*
 * Exercises CmnThreadPoolEx with CmnRunnableEx tasks that report themselves over only after 100
 * calls to their over-check. main starts a daemon monitor that prints the pool's status each
 * second and adds two batches of tasks. It shuts the pool down after 20 s and starts it again 40 s
 * later, then adds a third batch, waits while isRunning is true and shuts down again.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

public class TestCmnThreadPoolEx
{
	static CmnThreadPoolEx  pool = null;
	
	public static void addTask(final String sName,final int count,final long lTime)
	{
		new Thread( new ToolUtilities.USRunnable(sName,count,lTime) {

			// Assigned at the start of run so that the nested task code can read the batch name.
			String sName = "";
			@Override
			public void run() 
			{
				sName = getString(0);
				int iCount = getInt(1);
				long lTime = getLong(2);
				
				for(int i=0;i<iCount;i++)
				{
					// A UUID in the key makes each task's key distinct even within one batch.
					pool.run( new CmnRunnableEx(sName + "_" + ToolUtilities.allockUUID(),i+1,lTime) {
						
						// Each isOver call decrements this countdown and prints when it reaches a
						// multiple of 10 (90, 80, … 0); the 100th call is the first to return
						// true.
						int iTryTime = 100;
						
						@Override
						public void run() 
						{
							String sName = getKey();
							int index = getInt(0);
							long lTime = getLong(1);
							
							String printName = sName + " : " + index;
							System.out.println(printName);
							ToolUtilities.sleep(lTime/2);
							System.out.println("Running " + printName);
							ToolUtilities.sleep(lTime/2);
							System.out.println("End "+ printName);
						}

						public boolean isOver() 
						{
							iTryTime--;
							if(iTryTime%10==0)
								System.out.println("Is over : " + sName + "(" + iTryTime + ")");
							return iTryTime <= 0;
						}
						
						@Override
						public boolean checkAndProcessOver(Throwable error) 
						{
							// Returns false until the countdown runs out; only then does it print
							// the error argument and report the task as over.
							if(!isOver())
								return false;
							System.out.println("This node : " + sName + " is over, Error = " + error);
							return true;
						}
					});
				}
			}
		} ).start();
	}
	
	public static void printPoolStatus()
	{
		System.err.println(pool.hashCode() + " : " + pool.toString());
	}
	
	public static void main(String[] args)
	{
		pool = new CmnThreadPoolEx("Test Thread Pool", 0, 60);
		
		Thread threadMonitor = new Thread()
		{
			public void run()
			{
				while(true)
				{
					printPoolStatus();
					pool.getRunningCount();
					ToolUtilities.sleep(1000);
				}
			}
		};
		// As a daemon, the monitor does not keep the JVM alive once the other threads end.
		threadMonitor.setDaemon(true);
		threadMonitor.start();
		
		addTask("Task 1",40,3000);
		// These tasks sleep 25 s twice each, which is longer than the 20 s wait before shutdown.
		addTask("Task 2",20,50000);

		ToolUtilities.sleep(20000);
		System.out.println("Shutdown");
		pool.shutdown();
		System.out.println("Shutdown Finished");
		ToolUtilities.sleep(40000);
		System.out.println("Start");
		pool.start();
		
		addTask("Task 3",10,10000);
		
		ToolUtilities.sleep(1000);
		
		// Checks once a second until the pool stops reporting itself as running.
		while(pool.isRunning())
		{
			ToolUtilities.sleep(1000);
		}
		
		pool.shutdown();
	}
}
