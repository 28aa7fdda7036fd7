/*
 * Checks CReadWriteLock's keyed read and write locks: one thread's repeated reads of a key share
 * one counted lock, readers and writers from several threads leave the key unlocked at the end,
 * another thread's read blocks a write, a multi-key write lock is all or nothing, and a zero
 * timeout still makes one attempt. A separate test checks that ReLocker releases a ReentrantLock
 * when closed.
 */
package com.telrito.common.util.lock;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

import com.telrito.common.util.TimeoutException;

public class CReadWriteLockTest {

	@Test
	public void aThreadsRepeatedReadsShareOneCountedLock() throws Exception {
		CReadWriteLock lc = new CReadWriteLock();
		// Two read locks taken by the same thread on k return the same CLock object; the first
		// unlock only lowers its count, and the second frees the key.
		CReadWriteLock.CLock r1 = lc.lock("k", false), r2 = lc.lock("k", false);
		assertSame(r1, r2);
		lc.unlock(r2);
		assertTrue(lc.isReadLock("k"));
		lc.unlock(r1);
		assertFalse(lc.isReadLock("k"));
		try {
			// A third unlock of a freed key throws NoLockException.
			lc.unlock(r1);
			fail("a released key has no holder");
		} catch (NoLockException expected) {
		}
	}

	@Test
	public void multiThreadReadersNeverSeeAWriterAtWork() throws Exception {
		// The helper's threads share static state, so loopCount is set before any thread starts;
		// the test joins 3 writer and 3 reader threads, waiting at most 30 seconds for each.
		TestCLock_MultiThread.loopCount = 20;
		List<Thread> threads = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			threads.add(new TestCLock_MultiThread.ThreadWrite("WRITE." + i));
			threads.add(new TestCLock_MultiThread.ThreadRead("READ." + i));
		}
		threads.forEach(Thread::start);
		for (Thread t : threads)
			t.join(30000);
		// After the threads finish, the helper's two counters must agree and be positive, and its
		// key must hold no lock.
		assertEquals(TestCLock_MultiThread.W.get(), TestCLock_MultiThread.w);
		assertTrue(TestCLock_MultiThread.w > 0);
		assertFalse(TestCLock_MultiThread.lc.isWriteLock(TestCLock_MultiThread.key));
		assertFalse(TestCLock_MultiThread.lc.isReadLock(TestCLock_MultiThread.key));
	}

	@Test
	public void otherThreadsAreRefusedAndSeveralKeysAreAllOrNothing() throws Exception {
		CReadWriteLock lc = new CReadWriteLock();
		// held tells this thread that the other thread has read-locked b, and done tells the other
		// thread to release it.
		CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		Thread other = new Thread(() -> {
			try {
				CReadWriteLock.CLock r = lc.lock("b", false);
				held.countDown();
				done.await();
				lc.unlock(r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		other.start();
		held.await();
		// two readers may share a key, a writer may not join them
		CReadWriteLock.CLock r = lc.lock("b", false);
		lc.unlock(r);
		try {
			// The other thread's read lock on b blocks the write, so tryLock gives up after 200 ms
			// with TimeoutException.
			lc.tryLock("b", true, 200);
			fail("write lock taken while another thread reads");
		} catch (TimeoutException expected) {
		}
		// A LinkedHashSet keeps the order a, b, so a can be locked before b fails.
		LinkedHashSet<String> keys = new LinkedHashSet<>(List.of("a", "b"));
		try {
			lc.tryLock(keys, true, 200);
			fail("key b is read by another thread");
		} catch (TimeoutException expected) {
		}
		// When b times out, the lock already taken on a is released.
		assertFalse("the lock on a is given back", lc.isWriteLock("a"));
		done.countDown();
		other.join();
		// Once the other thread has let go of b, both write locks succeed, and unlocking the list
		// leaves the lock with no entries.
		List<CReadWriteLock.CLock> both = lc.tryLock(keys, true, 200);
		assertTrue(lc.isWriteLock("a") && lc.isWriteLock("b"));
		lc.unlock(both);
		assertEquals(0, lc.size());
	}

	@Test
	public void reLockerUnlocksOnClose() throws Exception {
		ReentrantLock rl = new ReentrantLock();
		// Closing the resource at the end of the try unlocks rl.
		try (ReLocker l = ReLocker.lock(rl)) {
			assertTrue(rl.isHeldByCurrentThread());
		}
		assertFalse(rl.isLocked());
	}

	@Test
	public void aZeroTimeoutStillTriesOnce() throws Exception {
		CReadWriteLock lc = new CReadWriteLock();
		// With a timeout of 0 and the key free, the single attempt still takes the write lock.
		CReadWriteLock.CLock w = lc.tryLock("k", true, 0);
		assertTrue(lc.isWriteLock("k"));
		lc.unlock(w);
	}
}
