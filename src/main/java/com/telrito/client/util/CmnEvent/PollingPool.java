/*
 * Keeps a queue of CmnRunnableEx items and checks them in the background until the owner
 * CmnThreadPoolEx reports each one finished. addRunnable pushes an item and may submit a
 * PollingRunnable to the internal polling pool. That loop takes a snapshot of the queue on each
 * pass and calls the owner's checkAndProcessOver on every item, dropping those that return true.
 * shutdown sets the shared _stopped flag so the loop ends, then clears the queue and removes each
 * cleared item from the owner pool. start resets the flag.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class PollingPool 
{
	public static final String    LOG               = "Polling Pool";
	
	CmnQueue<CmnRunnableEx>       _data             = new CmnQueue<>() {
		@Override
		public void resort()
		{
		}
	};
	
	CmnThreadPool                 _pollingPool      = new CmnThreadPool(LOG, 0, 1);
	CmnThreadPoolEx               _ownerThreadPool  = null;
	/**
	 * Volatile so the polling thread sees the write made by shutdown or start without locking.
	 */
	volatile boolean              _stopped          = false;
	
	public int getTotalCount()
	{
		return _data.getVolatileSize();
	}
	
	public List<CmnRunnableEx> getAllRunnable()
	{
		return _data.peekAll();
	}
	
	public boolean contains(CmnRunnable data)
	{
		if(data instanceof CmnRunnableEx)
		{
			return _data.contains((CmnRunnableEx)data);
		}
		else
			return false;
	}
	
	/**默认阻塞最大时间 1000 毫秒**/
	public CmnRunnableEx popRunnable() throws InterruptedException
	{
		try 
		{
			// Waits at most 1000 ms, and a timeout gives null rather than an exception, so callers
			// must handle null.
			return _data.pop(1000);
		} 
		catch (TimeoutException exp) 
		{
			return null;
		}
	}
	
	/**
	 * A PollingRunnable does not return before shutdown, so one is submitted only while the polling pool reports at
	 * most one waiting, not one per added item.
	 */
	public void addRunnable(CmnRunnableEx runn)
	{
		_data.push(runn);
		
		if(_pollingPool.getWaitingCount()<=1)
		{
			_pollingPool.run(new PollingRunnable());
		}
	}
	
	public boolean removePollingRunnable(CmnRunnableEx runn)
	{
		return _data.remove(runn);
	}
	
	public PollingPool(CmnThreadPoolEx threadPool)
	{
		_pollingPool.setName("Core Pooling Pool for : " + threadPool.getName());
		_ownerThreadPool = threadPool;
	}
	
	/**
	 * Runs until shutdown or interrupt over a fresh snapshot each pass, so items added or removed mid-pass are seen on
	 * the next pass.
	 */
	class PollingRunnable extends CmnRunnable
	{
		@Override
		public void run()
		{
			int iCnt = 0;
			while(!_stopped && !Thread.currentThread().isInterrupted())
			{
				List<CmnRunnableEx> all = getAllRunnable();
				if(ToolUtilities.isObjectEmpty(all))
				{
					// An empty queue costs a 100 ms sleep per pass instead of a busy spin.
					ToolUtilities.sleep(100);
					continue;
				}
				
				for(CmnRunnableEx runn : all)
				{
					if(_stopped)
						break;
					// The counter wraps back to 0 after 100000 checks and only sets the pause
					// cadence below.
					if(iCnt++ >= 100000)
						iCnt = 0;
					
					try
					{
						// A true result means the owner has finished with the item, so it leaves
						// the queue; false keeps it for the next pass.
						if(_ownerThreadPool.checkAndProcessOver(runn, null))
						{
							removePollingRunnable(runn);
						}
					}
					catch(Throwable err)
					{
						ToolUtilities.fatal(LOG, "Failed to checkAndProcessOver : " + runn, err);
					}
					// Every tenth check sleeps 100 ms and the others 10 ms, so ten checks in a row
					// take about 9×10+100 = 190 ms.
					if(iCnt%10==0)
						ToolUtilities.sleep(100);
					else
						ToolUtilities.sleep(10);
				}
			}
		}
	}
	
	public void setMax(int max)
	{
		_pollingPool.setMax(max);
	}
	
	public int getMax()
	{
		return _pollingPool.getMax();
	}
	
	protected synchronized List<CmnRunnable> clearAllPolling()
	{
		List<CmnRunnable> allPolling = null;
		// The snapshot and the clear happen together under _data's monitor; removal from the owner
		// pool happens afterwards, outside it.
		synchronized(_data)
		{
			allPolling = (List<CmnRunnable>)(List)_data.peekAll();
			_data.clear();
		}
		
		for(CmnRunnable rnn : allPolling)
		{
			_ownerThreadPool.removeRunnable(rnn);
		}
		
		return allPolling;
	}
	
	public void shutdown()
	{
		// The flag is set before anything else so a running loop exits at its next check, and the
		// queue is cleared both before and after the polling pool shuts down so items pushed in
		// between are dropped too.
		_stopped = true;
		clearAllPolling();
		_pollingPool.shutdown();
		clearAllPolling();
	}
	
	public void start()
	{
		// The flag is reset before start so that new polling loops do not exit at once.
		_stopped = false;
		_pollingPool.start();
	}
	
	public int getAliveThreadCount()
	{
		return _pollingPool.getRunningCount();
	}
	
	public void setPause(boolean pause)
	{
		_pollingPool.setPause(pause);
	}
	
	/**
	 * The started thread prints 100000 lines and is interrupted at once, but its loop never checks
	 * the interrupt flag.
	 */
	public static void main(String[] args)
	{
		Thread  thread = new Thread()
		{
			public void run()
			{
				for(int i=0;i<100000;i++)
				{
					System.out.println("a" + i);
					Thread.yield();
				}
			}
		};
		thread.start();
		
		thread.interrupt();
	}
}
