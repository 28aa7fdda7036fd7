/*
 * Runs two test threads that each submit a 1 ms task to one EThreadPool and wait on its finish
 * flag. If either thread sees hasWaitPending, it prints a warning and sets the shared quit flag,
 * which makes both threads throw and end. main loops forever. It restarts the pair through
 * tryStartThread when no wait is pending and prints the pool once a second while one is.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

public class TestThreadpool2 {

	static EThreadPool pool = new EThreadPool("Test Thread Pool", 0, 1, true);

	static class TestSingle extends CmnRunnable {

		volatile boolean finish = false;

		@Override
		public void run() {
			try {
				ToolUtilities.sleep(1);
			} finally {
				finish = true;
			}
		}
	}

	/**
	 * Volatile because the two test threads and main all read and write it.
	 */
	static volatile boolean quit = false;

	public static void testSingle() {
		int i = 0;
		while (true) {
			
			if (pool.hasWaitPending()) {
				System.err.println("WARNING : " + Thread.currentThread().getName() + " : " + pool);
				quit = true;
			}

			if (quit) {
				// The throw unwinds to TestThread.run's catch, which prints "Quit" and ends that
				// thread.
				throw new RuntimeException();
			}

			TestSingle s = new TestSingle();
			pool.run(s);

			int wait = 10000;
			while (!s.finish) {
				ToolUtilities.sleep(1);

				if (wait-- <= 0) {
					System.err.println("ERROR : " + Thread.currentThread().getName() + " : " + pool);
				}
			}

			if (pool.hasWaitPending()) {
				System.err.println("WARNING : " + Thread.currentThread().getName() + " : " + pool);
				quit = true;
			}

			// Prints at i = 0, 100, 200 and so on, showing 1, 101, 201.
			if (i++ % 100 == 0) {
				System.out.println(i + " => " + pool);
			}
		}
	}
	
	public static boolean tryStartThread(){
		
		// A restart happens only when both earlier threads have ended.
		if(thr1.isAlive() || thr2.isAlive()){
			return false;
		}
		
		// quit must be reset before the new threads start, or they would throw on their first
		// check.
		quit = false;

		thr1 = new TestThread("Thread 1");
		thr1.start();

		thr2 = new TestThread("Thread 2");
		thr2.start();
		return true;
	}

	static class TestThread extends Thread {
		
		public TestThread(String name) {
			super(name);
		}

		public void run() {
			try {
				while (true) {
					testSingle();
				}
			} catch (Throwable err) {
				System.out.println("Quit : " + Thread.currentThread().getName());
			}
		}
	}

	/**
	 * These initial threads are never started, so isAlive is false and the first tryStartThread
	 * call succeeds.
	 */
	static Thread thr1 = new TestThread("Test Thread Main 1");
	static Thread thr2 = new TestThread("Test Thread Main 2");
	
	public static void main(String[] args) {

		while (true) {
			

			if (!pool.hasWaitPending()) {
				boolean startSuccess = tryStartThread();
				if(startSuccess){
					System.out.println("============= Restart Test Thread ================");
				}
			}

			while (pool.hasWaitPending()) {
				System.err.println("MAIN ERROR : " + pool);
				ToolUtilities.sleep(1000);
			}
		}
	}
}
