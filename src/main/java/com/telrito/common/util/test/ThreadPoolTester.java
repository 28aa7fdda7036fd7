/*
 * Load-test harness. start submits max workers to an EThreadPool; each calls the shared runnable
 * repeatedly until the volatile quit flag is set. Meanwhile the caller runs waiter, sleeps 1000
 * ms, and repeats while pool.isAlive() is true, then returns the elapsed milliseconds. If a worker
 * throws and quitOnError returns true, quit is set and all workers stop; the default prints the
 * trace and returns true.
 */
package com.telrito.common.util.test;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;

public class ThreadPoolTester
{
	Runnable runnable = null;
	volatile boolean quit = false;
	EThreadPool pool = new EThreadPool("Thread Pool Tester", 0, 10,false);
	
	public void setMaxWorker(int max)
	{
		pool.setMax(max);
	}
	
	public void loop()
	{
		
	}
	
	public void stop()
	{
		quit = true;
		pool.shutdown();
	}
	
	public void quit()
	{
		quit = true;
	}
	
	public long start(Runnable runn, Runnable waiter, int max)
	{
		pool.shutdown();
		this.runnable = runn;
		// Resets the flag so that a quit from an earlier run does not end this one at once.
		quit = false;
		setMaxWorker(max);
		long time = System.currentTimeMillis();
		// Checking quit here stops further submissions once an early worker has failed.
		for (int i = 0; i < max && quit == false; i++)
		{
			this.pool.run(new CmnRunnable()
			{
				@Override
				public void run()
				{
					while (quit == false)
					{
						try
						{
							runnable.run();
						}
						
						catch (Throwable err)
						{
							if (quitOnError(err))
							{
								quit();
								return;
							}
						}
					}
				}
			});
		}
		while (pool.isAlive())
		{
			if (waiter != null)
			{
				waiter.run();
			}
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException exp)
			{
				// An interrupt sets quit and shuts the pool down; the loop then continues until
				// pool.isAlive() turns false.
				stop();
			}
		}
		return System.currentTimeMillis() - time;
	}
	
	public boolean quitOnError(Throwable err)
	{
		err.printStackTrace();
		return true;
	}
}
