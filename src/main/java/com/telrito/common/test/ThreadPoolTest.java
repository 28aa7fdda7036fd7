/*
 * Stress-tests ThreadPool by submitting a known number of AbsPoolRunnable tasks in repeated rounds
 * and checking that the shared totalRun counter reaches the expected count each round. In each of
 * RunTimes rounds, Main queues one repeating Test2 plus 9*N one-shot Test1 and Test3 tasks. The
 * loop then polls until the pool reports no workers and the counter stops moving, compares
 * totalRun with totalExpected and resets the counter. Test1 and Test3 sleep and count once, while
 * Test2 counts on every run0 call until its cycleRun-th call returns true.
 */
package com.telrito.common.test;

import com.telrito.common.util.AbsPoolRunnable;
import com.telrito.common.util.ThreadPool;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadPoolTest {

    static ReentrantLock lock__ = new ReentrantLock();
    static long IDTest = 0;

    /**
     * Pre-increments under the lock, so concurrent constructors get distinct ids starting at 1.
     */
    static long generateID() {
        lock__.lock();
        try {
            return ++IDTest;
        } finally {
            lock__.unlock();
        }
    }

    static class Test1 extends AbsPoolRunnable {
        public Test1() {
            super("Test1_" + generateID());
        }

        @Override
        public boolean run0() {
            try {
                if (debug) {
                    System.out.println(new Date().toString() + "  " + this.getName() + " : Wait");
                }
                // Any Throwable from the sleep, an interrupt included, is swallowed, so the task
                // still counts once.
                Thread.sleep(sleepTime);
            } catch (Throwable e) {
            }

            if (debug) {
                System.out.println(new Date().toString() + "  " + this.getName() + " : Quit");
            }
            totalRun.incrementAndGet();
            return true;
        }
    }

    static class Test2 extends AbsPoolRunnable {
        int runTime = 0;

        public Test2() {
            super("Test2");
            this.setNice(MAX_PRIORITY);
        }

        /**
         * Counts every call and returns true on the cycleRun-th one (runTime 5600), false before
         * that, sleeping sleepTime/10 = 1 ms after each false. totalExpected assumes run0 keeps
         * being called until it returns true.
         */
        @Override
        public boolean run0() throws InterruptedException {
            runTime++;
            totalRun.incrementAndGet();
            if (runTime % cycleRun == 0) {
                if (debug) {
                    System.out.println(
                            new Date().toString() + "  " + runTime + "  " + this.getName() + " : Quit");
                }
                System.out.println(" " + runTime);
                return true;
            }

            if (debug) {
                System.out.println(
                        new Date().toString() + "  " + runTime + "  " + this.getName() + " : Continue Running");
            }

            Thread.sleep(sleepTime / 10);

            return false;
        }

    }

    static class Test3 extends AbsPoolRunnable {
        public Test3() {
            // Uses the same "Test1_" name prefix and the same body as Test1.
            super("Test1_" + generateID());
        }

        @Override
        public boolean run0() {
            try {
                if (debug) {
                    System.out.println(new Date().toString() + "  " + this.getName() + " : Wait");
                }
                Thread.sleep(sleepTime);
            } catch (Throwable e) {
            }

            if (debug) {
                System.out.println(new Date().toString() + "  " + this.getName() + " : Quit");
            }
            totalRun.incrementAndGet();
            return true;
        }
    }

    /**
     * Queues one Test2 and three loops of N iterations with three tasks each, which gives 9*N =
     * 14400 one-shot tasks for N = 1600.
     */
    static void Main(ThreadPool pool) {
        pool.execute(new Test2());
        for (int i = 0; i < N; i++) {
            pool.execute(new Test1());
            pool.execute(new Test3());
            pool.execute(new Test1());
        }

        for (int i = 0; i < N; i++) {
            pool.execute(new Test1());
            Test3 test3 = new Test3();
            pool.execute(test3);
            pool.execute(new Test1());
        }

        for (int i = 0; i < N; i++) {
            pool.execute(new Test1());
            Test3 test3 = new Test3();
            pool.execute(test3);
            pool.execute(new Test1());
        }
    }

    static boolean debug = false;
    static int cycleRun = 5600;
    static int N = 1600;
    /**
     * 1600*9 + 5600 = 20000: one count per one-shot task plus cycleRun counts from the single
     * Test2 in each round.
     */
    static int totalExpected = N * 9 + cycleRun;
    static final int RunTimes = 200;
    /**
     * Shared by every task and thread; AtomicLong keeps concurrent increments from being lost.
     */
    static AtomicLong totalRun = new AtomicLong(0);
    static long sleepTime = 10;
    static int MaxThread = 10;
    static int queueBlockSize = 4000;

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Startup - total memory size " + Runtime.getRuntime().totalMemory());
        ThreadPool pool = ThreadPool.getInstance(1, MaxThread, queueBlockSize, 50L, TimeUnit.SECONDS);
        long statTime = System.currentTimeMillis();
        for (int k = 1; k <= RunTimes; k++) {
            long stepStatTime = System.currentTimeMillis();
            Main(pool);
            try {

                int i = 0;
                long preTotalRun = totalRun.get();

                // wait until the pool is idle and no progress was seen for three checks in a row
                while (true) {
                    // Three consecutive 200 ms checks with zero workers and an unchanged counter
                    // bring i to 3; any activity resets i to 0, so a round ends roughly 600 ms or
                    // more after the work stops.
                    int count = pool.getTotalWorkerNumber();
                    if (count == 0 && preTotalRun == totalRun.get()) {
                        i++;
                        if (i % 3 == 0) {
                            break;
                        }
                    } else {
                        i = 0;
                    }
                    preTotalRun = totalRun.get();
                    Thread.sleep(200L);
                }
            } catch (InterruptedException e) {
            }

            System.out.println(" Total Run times : " + totalRun.get());
            System.out.println(" Total Run times Expected be: " + totalExpected);
            if (totalExpected != totalRun.get()) {
                System.err.println("Failed");
            } else {
                System.out.println("Success Run for step:" + k);
            }

            long timeDiff = System.currentTimeMillis() - stepStatTime;
            // Splits the milliseconds into seconds and a remainder, e.g. 12345 prints "12s.345".
            System.out.println(
                    "   ----> Used " + (timeDiff / 1000) + "s." + (timeDiff % 1000));
            Thread.sleep(1000L);
            // Reset after the pause, so the next round's count starts from zero.
            totalRun.set(0L);
            System.out.println(" All Out");
        }

        long timeDiff = System.currentTimeMillis() - statTime;
        // Prints minutes, seconds within the minute and milliseconds, e.g. 125500 prints
        // "2:5s.500".
        System.out.println(" Total  ----> Used " + (timeDiff / 60000) + ":" + (timeDiff / 1000 % 60) + "s."
                + (timeDiff % 1000));
        pool.shutdown();
        System.out.println(" System quit");
    }
}
