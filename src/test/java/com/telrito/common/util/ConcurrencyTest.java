/*
 * Exercises the project's concurrency helpers with JUnit: a thread pool, a worker that runs a set
 * of runner threads and rethrows the first failure, string, set and operation locks, a concurrent
 * map that accepts a null key, and a size-bounded cache with an optional keep-forever hook. Each
 * test builds its own objects and waits for completion through latches, joins or the worker's own
 * blocking call rather than fixed sleeps.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;

public class ConcurrencyTest {

	@Test
	public void threadPoolRunsEveryTask() throws Exception {
		// The pool is built with 2, 4 and 100 as its arguments and is shut down in the finally
		// block, so it is stopped even when an assertion fails.
		ThreadPool pool = new ThreadPool(2, 4, 100);
		try {
			int n = 50;
			// The latch counts down once per task, so the await below returns true only after all
			// 50 have run, or false after ten seconds.
			CountDownLatch done = new CountDownLatch(n);
			AtomicInteger sum = new AtomicInteger();
			for (int i = 1; i <= n; i++) {
				// The loop variable is copied into an effectively final local so the lambda can
				// capture it.
				int v = i;
				pool.run(() -> {
					sum.addAndGet(v);
					done.countDown();
				}, "task" + i);
			}
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// The sum 1+2+...+50 is 50*51/2 = 1275, which holds only if every task ran exactly
			// once.
			assertEquals(n * (n + 1) / 2, sum.get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void parallelWorkerWaitsForAllAndReportsTheFirstFailure() throws Exception {
		AtomicInteger ran = new AtomicInteger();
		ParallelWorker worker = new ParallelWorker();
		worker.setLogInfo(false);
		for (int i = 0; i < 3; i++) {
			// Runners are added straight to the worker's runners collection; each sleeps 50 ms, so
			// they overlap and work() has to wait for all three.
			worker.runners.add(new ParallelRunner(worker) {
				@Override
				protected void work() {
					ToolUtilities.sleep(50);
					ran.incrementAndGet();
				}
			});
		}
		// work() blocks until the runners end, which is why the count is checked straight after it
		// returns.
		worker.work();
		assertEquals(3, ran.get());

		ParallelWorker failing = new ParallelWorker();
		failing.setLogInfo(false);
		failing.runners.add(new ParallelRunner(failing) {
			@Override
			protected void work() throws Exception {
				throw new IllegalStateException("boom");
			}
		});
		try {
			// An exception thrown in a runner is expected to come out of work() as the same
			// exception with its message intact.
			failing.work();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
	}

	@Test
	public void parallelWorkerReportsARunnerThatFailsWithAnError() throws Exception {
		ParallelWorker failing = new ParallelWorker();
		failing.setLogInfo(false);
		failing.runners.add(new ParallelRunner(failing) {
			@Override
			protected void work() {
				// An Error thrown in a runner is expected to come out of work() as the cause of an
				// Exception rather than as itself.
				throw new AssertionError("broken");
			}
		});
		try {
			failing.work();
			fail();
		} catch (Exception e) {
			assertEquals("broken", e.getCause().getMessage());
		}
	}

	@Test
	public void parallelWorkerStartsEveryRunnerWhenTheFirstEndsAtOnce() throws Exception {
		AtomicInteger ran = new AtomicInteger();
		ParallelWorker worker = new ParallelWorker();
		worker.setLogInfo(false);
		for (int i = 0; i < 2; i++) {
			worker.runners.add(new ParallelRunner(worker) {
				@Override
				public synchronized void start() {
					super.start();
					try {
						// let this runner end before the next one is started
						join(200);
					} catch (InterruptedException e) {
					}
				}

				@Override
				protected void work() {
					ran.incrementAndGet();
				}
			});
		}
		worker.work();
		assertEquals(2, ran.get());
	}

	@Test
	public void locksExcludeOtherThreads() throws Exception {
		StringLock locks = new StringLock(200);
		// lockDN returns a handle, and the lock is released through the static unlock with that
		// handle.
		StringLock.LockObject held = locks.lockDN("a/b");
		assertTrue(locks.isLocked("a/b"));
		Thread other = new Thread(() -> {
			try {
				// With the main thread holding the name, this thread must time out after 100 ms
				// rather than get the lock.
				locks.lockDN("a/b", 100);
				fail("locked twice");
			} catch (TimeoutException expected) {
			}
		});
		other.start();
		other.join();
		StringLock.unlock(held);
		assertFalse(locks.isLocked("a/b"));
		// After unlock the name is free again, so tryLock succeeds.
		assertTrue(locks.tryLock("a/b"));

		SetLock<String> set = new SetLock<>();
		assertTrue(set.tryLock("x"));
		// A second tryLock of the same key fails even from the thread that holds it.
		assertFalse(set.tryLock("x"));
		set.unlock("x");
		assertFalse(set.isLocked("x"));

		OpLock op = new OpLock();
		op.lock("export", 1000);
		Thread t = new Thread(() -> {
			try {
				// While "export" holds the lock, another thread asking for "import" must get
				// OpLockException; a timeout counts as failure.
				op.lock("import", 1000);
				fail("second owner");
			} catch (OpLock.OpLockException expected) {
			} catch (TimeoutException e) {
				fail();
			}
		});
		t.start();
		t.join();
		// The lock message names the current holder and ends with its operation name.
		assertTrue(op.getLockMsg(), op.getLockMsg().endsWith("export"));
		op.unlock();
		op.assertUnlocked();
	}

	@Test
	public void nullKeyComesBackAsNullFromEntriesAndCopies() {
		LVConcurrentHashMap<String, String> map = new LVConcurrentHashMap<String, String>();
		// A null key is stored beside a normal one; copying into a HashMap, putAll into another
		// map and forEach must all present it as null again.
		map.put(null, "good");
		map.put("a", "1");
		Map<String, String> copy = new HashMap<String, String>(map);
		assertEquals("good", copy.get(null));
		LVConcurrentHashMap<String, String> again = new LVConcurrentHashMap<String, String>();
		again.putAll(map);
		assertEquals(copy, again);
		Set<String> keys = new HashSet<String>();
		map.forEach((k, v) -> keys.add(k));
		assertEquals(copy.keySet(), keys);
	}

	@Test
	public void cachePoolEvictsTheLeastRecentlyUsed() {
		// Capacity 2: reading "a" makes "b" the least recently used, so adding "c" evicts "b"
		// while "a" and "c" remain; get returns a holder whose get() gives the value.
		CachePool<String, String> cache = new CachePool<>(2);
		cache.put("a", "A");
		cache.put("b", "B");
		cache.get("a");
		cache.put("c", "C");
		assertEquals("A", cache.get("a").get());
		assertNull(cache.get("b"));
		assertEquals("C", cache.get("c").get());
	}

	@Test
	public void cachePoolRemoveDropsAKeyCopiedToTheForeverMap() {
		CachePool<String, String> cache = new CachePool<>();
		cache.put("a", "A");
		// The hook marks every value as cache-forever and none as not-cacheable; remove must still
		// return the value and drop the key so a later get finds nothing.
		cache.setHook(new CachePoolHook<String>() {
			public boolean isCacheForever(String obj) {
				return true;
			}

			public boolean isNotCache(String obj) {
				return false;
			}
		});
		assertEquals("A", cache.remove("a").get());
		assertNull(cache.get("a"));
	}
}
