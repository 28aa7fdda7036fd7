/*
 * Exercises the Swing client's event queue and thread pools: CmnEventQ, CmnThreadPool,
 * CmnThreadPoolEx, EThreadPool and CmnQueue. Each test hands work over as keyed CmnRunnable tasks,
 * waits on CountDownLatches or polls in bounded loops, and then shuts its pool down. The cases
 * cover dispatch of events to the listeners of their key, rejection or replacement of a task whose
 * key is already present, priority order, tasks polled until they report being over, the end of
 * the polling thread on shutdown, and queue timeouts.
 */
package com.telrito.client.util.CmnEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** The event queue and the thread pools of the Swing client. */
public class ThreadPoolsTest
{
	/**
	 * The key is what the pools use to find duplicates; body may be null when the task is only
	 * queued and never run.
	 */
	static CmnRunnable task(String key, final Runnable body)
	{
		return new CmnRunnable(key)
		{
			@Override
			public void run()
			{
				body.run();
			}
		};
	}

	@Test
	public void eventQueueDispatchesToTheListenersOfTheKey() throws Exception
	{
		CmnEventQ q = new CmnEventQ("test q", 4);
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		// Three deliveries are expected: both "A" listeners and the one "B" listener; "C" has no
		// listener.
		final CountDownLatch done = new CountDownLatch(3);
		for (final String name : new String[] { "a1", "a2" })
		{
			q.addListener("A", new CmnEventListener()
			{
				@Override
				public boolean handleEvent(CmnEventIntf evt)
				{
					got.add(name + ":" + evt.getKey() + ":" + ((CmnEvent) evt).getInt(0));
					done.countDown();
					return false;
				}
			});
		}
		CmnEventListener b = new CmnEventListener()
		{
			@Override
			public boolean handleEvent(CmnEventIntf evt)
			{
				got.add("b:" + evt.getKey());
				done.countDown();
				return false;
			}
		};
		q.addListener("B", b);
		q.fireEvent(new CmnEvent("A", 7));
		q.fireEvent(new CmnEvent("B"));
		q.fireEvent(new CmnEvent("C"));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// After removal a second "B" event must reach no one; the sleep gives a wrong delivery
		// time to show up.
		q.removeListener("B", b);
		q.fireEvent(new CmnEvent("B"));
		Thread.sleep(200);
		// Sorted because the test does not depend on the order of delivery.
		Collections.sort(got);
		assertEquals("[a1:A:7, a2:A:7, b:B]", got.toString());
		q.shutdown(5000);
	}

	@Test
	public void poolRunsTasksAndRejectsADuplicateKey() throws Exception
	{
		CmnThreadPool pool = new CmnThreadPool("test pool", 0, 2);
		final CountDownLatch release = new CountDownLatch(1);
		// Both tasks block on release, so both keys stay in the pool while the duplicate is tried.
		final CountDownLatch ran = new CountDownLatch(2);
		Runnable body = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e)
				{
				}
				ran.countDown();
			}
		};
		pool.run(task("k1", body));
		pool.run(task("k2", body));
		assertTrue(pool.contains("k1"));
		// tryRun reports a duplicate key by returning false, while run throws.
		assertFalse(pool.tryRun(task("k1", body)));
		try
		{
			pool.run(task("k1", body));
			fail("a second runnable with the same key must be rejected");
		} catch (RuntimeException expected)
		{
		}
		release.countDown();
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// The count can lag behind the latch, so it is polled for up to 50 × 20 ms.
		for (int i = 0; i < 50 && pool.getTotalCount() > 0; i++)
			Thread.sleep(20);
		assertEquals(0, pool.getTotalCount());
		pool.shutdownAndWait(5000);
	}

	@Test
	public void extendedPoolPollsATaskUntilItIsOver() throws Exception
	{
		CmnThreadPoolEx pool = new CmnThreadPoolEx("test pool ex", 0, 4);
		final AtomicBoolean over = new AtomicBoolean(false);
		final CountDownLatch finished = new CountDownLatch(1);
		CmnRunnableEx runn = new CmnRunnableEx("polled")
		{
			@Override
			public void run()
			{
			}

			@Override
			public boolean checkAndProcessOver(Throwable t)
			{
				// Returning false keeps the task in the polling cache; once over is true, the pool
				// drops it.
				if (over.get())
					finished.countDown();
				return over.get();
			}
		};
		pool.run(runn);
		// Waits until the finished run has moved the task into the polling cache.
		for (int i = 0; i < 100 && pool.getPollingCacheCount() == 0; i++)
			Thread.sleep(20);
		assertEquals(1, pool.getPollingCacheCount());
		assertTrue(pool.isRunnableWaitingOrRunning("polled"));
		over.set(true);
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && pool.contains("polled"); i++)
			Thread.sleep(20);
		assertFalse(pool.contains("polled"));
		assertEquals(0, pool.getPollingCacheCount());
		pool.shutdown();
	}

	@Test
	public void extendedPoolShutdownEndsThePollingThread() throws Exception
	{
		CmnThreadPoolEx pool = new CmnThreadPoolEx("test pool ex stop", 0, 4);
		// counted once by the worker that runs it, then by the polling thread
		final CountDownLatch polled = new CountDownLatch(2);
		pool.run(new CmnRunnableEx("never over")
		{
			@Override
			public void run()
			{
			}

			@Override
			public boolean checkAndProcessOver(Throwable t)
			{
				polled.countDown();
				return false;
			}
		});
		assertTrue(polled.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		boolean alive = true;
		for (int i = 0; i < 100 && alive; i++)
		{
			Thread.sleep(50);
			alive = false;
			// Looks for any live thread whose name starts with the pool's polling-thread name;
			// shutdown must end it within about 5 s.
			for (Thread t : Thread.getAllStackTraces().keySet())
				alive |= t.isAlive() && t.getName().startsWith("Core Pooling Pool for : test pool ex stop");
		}
		assertFalse(alive);
	}

	@Test
	public void ePoolWorkerSurvivesATaskThatLeavesItsInterruptSet() throws Exception
	{
		EThreadPool pool = new EThreadPool("test epool interrupt", 1, 1, false);
		final CountDownLatch first = new CountDownLatch(1);
		pool.run(task("first", new Runnable()
		{
			@Override
			public void run()
			{
				Thread.currentThread().interrupt();
				first.countDown();
			}
		}));
		assertTrue(first.await(5, TimeUnit.SECONDS));
		// Gives the worker time to return to waiting with its interrupt flag still set; the second
		// task runs only if the pool keeps serving work after that.
		Thread.sleep(300);
		final CountDownLatch second = new CountDownLatch(1);
		pool.run(task("second", new Runnable()
		{
			@Override
			public void run()
			{
				second.countDown();
			}
		}));
		assertTrue(second.await(5, TimeUnit.SECONDS));
		pool.shutdown();
	}

	@Test
	public void ePoolRunsByPriorityAndReplacesAWaitingDuplicate() throws Exception
	{
		EThreadPool pool = new EThreadPool("test epool", 0, 1, true);
		final CountDownLatch release = new CountDownLatch(1);
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch all = new CountDownLatch(4);
		pool.run(task("blocker", new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e)
				{
				}
				all.countDown();
			}
		}));
		// Waits until the blocker occupies the worker, so the three tasks below queue instead of
		// starting.
		for (int i = 0; i < 100 && pool.getRunning() == 0; i++)
			Thread.sleep(20);
		String[][] tasks = { { "low", "10" }, { "high", "90" }, { "dup", "50" } };
		for (final String[] t : tasks)
		{
			CmnRunnable r = task(t[0], new Runnable()
			{
				@Override
				public void run()
				{
					order.add(t[0]);
					all.countDown();
				}
			});
			r.setPriority(Integer.parseInt(t[1]));
			assertTrue(pool.run(r));
		}
		CmnRunnable other = task("dup", new Runnable()
		{
			@Override
			public void run()
			{
				order.add("dup-new");
				all.countDown();
			}
		});
		other.setPriority(50);
		// run refuses a key that is already waiting; run(other, true) replaces the waiting "dup",
		// so the count stays 3 and only "dup-new" runs.
		assertFalse(pool.run(other));
		assertTrue(pool.run(other, true));
		assertEquals(3, pool.getWaiting());
		release.countDown();
		assertTrue(all.await(5, TimeUnit.SECONDS));
		// Run by priority: high (90), then dup-new (50), then low (10).
		assertEquals("[high, dup-new, low]", order.toString());
		pool.shutdown();
	}

	@Test
	public void queuePopsInPriorityOrderAndTimesOut() throws Exception
	{
		CmnQueue<CmnRunnable> q = new CmnQueue<CmnRunnable>();
		CmnRunnable low = task("low", null);
		low.setPriority(CmnRunnable.PRIORITY_LOW);
		CmnRunnable high = task("high", null);
		high.setPriority(CmnRunnable.PRIORITY_HIGH);
		q.push(low);
		q.push(high);
		assertEquals(2, q.size());
		assertEquals("high", q.pop().getKey());
		// pop(timeout) waits at most that long for an item; on the empty queue below it throws
		// TimeoutException.
		assertEquals("low", q.pop(100).getKey());
		try
		{
			q.pop(50);
			fail("an empty queue must time out");
		} catch (java.util.concurrent.TimeoutException expected)
		{
		}
	}
}
