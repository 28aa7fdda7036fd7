/*
 * Tests that LazyPool collects items added within its lazy time into one handle call without
 * duplicates, and that LazyPool_He starts a new worker after handle throws.
 */
package com.telrito.client.util.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LazyPoolTest
{
	@Test
	public void itemsAddedWithinTheLazyTimeOfTheLastBatchAreHandledTogether() throws Exception
	{
		final List<List<String>> batches = Collections.synchronizedList(new ArrayList<List<String>>());
		// Lazy time of 300 ms.
		LazyPool<String> pool = new LazyPool<String>("test", 300)
		{
			@Override
			public void handle(List<String> objects)
			{
				batches.add(new ArrayList<String>(objects));
			}
		};
		pool.add("a");
		// Waits up to 1 s until "a" has been handled alone.
		for (int i = 0; i < 100 && batches.isEmpty(); i++)
			Thread.sleep(10);
		long first = System.currentTimeMillis();
		pool.add("b");
		pool.add("c");
		// "c" is already queued, so addUnexist adds nothing and the batch stays [b, c].
		pool.addUnexist("c");
		for (int i = 0; i < 100 && batches.size() < 2; i++)
			Thread.sleep(20);
		// The second batch came after the lazy time; 250 rather than 300 allows for timer slack.
		assertTrue(System.currentTimeMillis() - first >= 250);
		// A last pause so that an unexpected third batch would show up in the list.
		Thread.sleep(50);
		assertEquals("[[a], [b, c]]", batches.toString());
		assertTrue(pool.isEmpty());
		pool.shutdown();
	}

	@Test
	public void heWorkerStartsAgainAfterHandleThrows() throws Exception
	{
		final List<String> handled = Collections.synchronizedList(new ArrayList<String>());
		LazyPool_He<String> pool = new LazyPool_He<String>(1)
		{
			@Override
			public void handle(List<String> objects)
			{
				if (objects.contains("bad"))
					throw new IllegalStateException("handler failed");
				handled.addAll(objects);
			}
		};
		pool.setLazyTime(50);
		pool.add("bad");
		// The worker that receives "bad"; join waits up to 2 s for it to end after handle throws.
		Thread first = pool._workThread;
		first.join(2000);
		// Added after the failure, so handling it needs a new worker.
		pool.add("good");
		for (int i = 0; i < 100 && handled.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals("[good]", handled.toString());
	}
}
