/*
 * Stress-tests CmnEventQ with two event keys and five printing listeners per key. main starts 100
 * producer threads that fire events, watches the event count, shuts the queue down with a 60 s
 * limit and clears its events, then restarts it 20 s later. Once the queue is empty, it starts
 * another 100 producers while two threads keep adding and removing one extra listener per key.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;

public class TestCmnEvent 
{
    static final String KEY1 = "TEST_KEY1";
    static final String KEY2 = "TEST_KEY2";
    
	protected static class TestEvt extends CmnEvent
	{
		private static final long serialVersionUID = 398480203264842384L;

		public TestEvt(String sKey) 
		{
			super(sKey);
		}
		
		public TestEvt(String key, Object[] params) 
		{
			super(key, params);
		}
	}
	
	protected static class TestLsnr implements CmnEventListener
	{
		String _name = null;
		
		protected TestLsnr(String name)
		{
			_name = name;
		}
		
		@Override
		public boolean handleEvent(CmnEventIntf evt) 
		{
			System.out.println(_name + " : " + evt.getKey());
			return false;
		}
	}
	
	static class TestEvtCreater extends Thread
	{
		CmnEventQ  _q = null;
		int        _evtCount = 0;
		
		public TestEvtCreater(CmnEventQ q, int iEvtCount)
		{
			super("Test Event Creater");
			_q = q;
			_evtCount = iEvtCount;
		}
		
		public void run()
		{
			try
			{
				// The post-decrement against >= 0 fires iEvtCount+1 events: for 10000, the fired
				// values run from 9999 down to -1, which is 10001 events. The keys alternate, and
				// -1%2 is -1, so the last event uses KEY2.
				while(_evtCount-->=0)
				{
					_q.fireEvent(new TestEvt(_evtCount%2==0?KEY1:KEY2));
					ToolUtilities.sleep(100);
				}
			}
			catch(Throwable exp)
			{
				exp.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args)
	{
		final CmnEventQ q = new CmnEventQ("Test Event Q", 20);

		for(int i=0;i<5;i++)
		{
			q.addListener(KEY1, new TestLsnr("Listener KEY 1 (" + i + ")"), false);
		}
		for(int i=0;i<5;i++)
		{
			q.addListener(KEY2, new TestLsnr("Listener KEY 2 (" + i + ")"), false);
		}
		
		// Each of the 100 producers fires 10001 events spaced 100 ms apart, so the queue receives
		// about 1000 events per second.
		for(int i=0;i<100;i++)
		{
			TestEvtCreater creater = new TestEvtCreater(q, 10000);
			creater.start();
		}
		
		new Thread()
		{
			public void run()
			{
				while(true)
				{
					System.out.println("============   Current Events Count = " + q.getEventCount());
					ToolUtilities.sleep(1000);
				}
			}
		}.start();
		
		ToolUtilities.sleep(10000);
		
		// shutdown may throw TimeoutException; clearAllEvents runs only if shutdown returns, and
		// it drops whatever events are still queued before the restart.
		try { q.shutdown(60000); System.err.println("\n\n SHUT DOWN \n\n"); q.clearAllEvents(); } catch(TimeoutException exp) {exp.printStackTrace();}
		
		ToolUtilities.sleep(20000);
		q.start(); System.err.println("\n\n STARTUP \n\n");
		
		// Polls once a second until every queued event has been handled.
		while(q.getEventCount()>0)
		{
			ToolUtilities.sleep(1000);
		}
		
		final TestLsnr lsnr1 = new TestLsnr("Dynamic KEY 1");
		final TestLsnr lsnr2 = new TestLsnr("Dynamic KEY 2");
		
		for(int i=0;i<100;i++)
		{
			TestEvtCreater creater = new TestEvtCreater(q, 10000);
			creater.start();
		}
		
		new Thread()
		{
			public void run()
			{
				while(true)
				{
					// The adder runs every 2213 ms and the remover every 3173 ms, so adds and
					// removes interleave in a shifting order, including adding a listener that is
					// already registered.
					q.addListener(KEY1, lsnr1, false);
					q.addListener(KEY2, lsnr2, false);
					
					ToolUtilities.sleep(2213);
				}
			}
		}.start();
		
		new Thread()
		{
			public void run()
			{
				while(true)
				{
					ToolUtilities.sleep(3173);
					
					q.removeListener(KEY1, lsnr1);
					q.removeListener(KEY2, lsnr2);					
				}
			}
		}.start();
	}
}
