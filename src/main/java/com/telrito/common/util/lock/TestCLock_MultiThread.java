/*
 * Stress-tests CReadWriteLock with 200 writer and 200 reader threads looping on one shared key
 * through tryLock. Writers raise the atomic W and then the plain static w while holding the write
 * lock. Readers check that w still equals W while holding a read lock, and a mismatch ends the
 * process with status 1. A lock that is not obtained in time just skips that round, printing only
 * when printFailed is set. A shutdown hook reports leftover locks or prints TEST OK when the JVM
 * exits.
 */
package com.telrito.common.util.lock;

import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;

import java.util.concurrent.atomic.AtomicLong;

public class TestCLock_MultiThread {
	static CReadWriteLock lc = new CReadWriteLock();
	static String key = ToolUtilities.allockUUID();
	static AtomicLong R = new AtomicLong();
	static AtomicLong W = new AtomicLong();
	/**
	 * Plain non-atomic counter; it stays equal to W only if writers never overlap with each other
	 * or with readers.
	 */
	static long w = 0;
	static boolean printFailed = false;
	static int loopCount = 1000;
	static class ThreadWrite extends Thread {
		public ThreadWrite(String name) {
			super(name);
		}
		@Override
		public void run() {
			for (int i = 0; i < loopCount; i++) {
				try {
					CReadWriteLock.CLock lock = lock(key, true, 1000);
					try {
						W.incrementAndGet();
						randomSleep();
						// The read-modify-write is spread over several steps, so two writers
						// inside the lock at once would lose increments and leave w behind W.
						long old = w;
						old += 10;//可以帮助监测到重入的问题
						old -= 10;//可以帮助监测到重入的问题
						w = old + 1;
						print("\n|==== " + w + "=" + W.get() + ", ReadCount=" + R.get() + " ====| -->  " + this.getName());
					} finally {
						lc.unlock(lock);
					}
				} catch (Throwable err) {
					if (printFailed) {
						print("Failed=" + err.getMessage());
					}
				}
			}
		}

		public void print(String s) {
			System.err.println("WRITER : " + s);
		}
	}

	static class ThreadRead extends Thread {
		public ThreadRead(String name) {
			super(name);
		}
		@Override
		public void run() {
			for (int i = 0; i < loopCount; i++) {
				try {
					CReadWriteLock.CLock lock = lock(key, false, 500);
					try {
						readAndCheckResult();
						print("\n|==== " + w + "=" + W.get() + ", ReadCount=" + R.incrementAndGet() + " ====| -->  "
								+ this.getName());
					} catch (Throwable err) {
						err.printStackTrace();
					} finally {
						lc.unlock(lock);
					}
				} catch (Throwable err) {
					if (printFailed) {
						print("Failed=" + err.getMessage());
					}
				}
			}
		}

		public void print(String s) {
			System.out.println("READER : " + s);
		}
	}
	/**
	 * Reads w, sleeps, then reads W; if a writer ran in between, the two values differ and the
	 * exit exposes a broken exclusion.
	 */
	static void readAndCheckResult() throws Exception {
		long ww = w;
		randomSleep();
		long WW = W.get();
		if(ww != WW) {
			System.err.println("Result is error, w != W !!! w =" + ww + ", W=" + WW);
			System.err.println("AND NOW, w =" + w + ", W=" + W.get());
			System.exit(1);
		}
	}
	public static CReadWriteLock.CLock lock(String key, boolean write, long timeout) throws TimeoutException {
		return lc.tryLock(key, write, timeout);
	}
	public static void randomSleep() {
		ToolUtilities.sleep(ToolUtilities.randomInt(1));
	}
	public static void main(String[] args) throws Exception {
		// The loop count is set so high that the threads effectively run until the process is
		// stopped.
		loopCount = 1000000000;
		printFailed = false;
		for(int i = 0 ;i < 200; i++) {
			new ThreadWrite("WRITE." + i).start();			
		}
		for(int i = 0 ;i < 200; i++) {
			new ThreadRead("READ." + i).start();			
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (lc.isWriteLock(key)) {
					throw new RuntimeException("Shouldn't has rubbish write lock");
				}
				if (lc.isReadLock(key)) {
					throw new RuntimeException("Shouldn't has rubbish read lock");
				}
				System.out.println("TEST OK");
			}
		});
	}
}
