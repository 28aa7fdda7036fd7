/*
 * Runs a set of ParallelRunner threads at once and blocks the caller until every one has ended,
 * then rethrows the first failure. Runners report their end through notifyEnd, which removes them
 * from the shared runners list under lock and wakes waiters. Any failure kills every runner still
 * listed. A Monitor thread checks once a second and reports a runner that died without isEnd as a
 * failure. Runners must be in runners before work is called.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;

public class ParallelWorker {
    /**
     * Shared state guarded by lock; work returns only once this list is empty.
     */
    protected List<ParallelRunner> runners = new ArrayList<ParallelRunner>();
    protected final Object lock = new Object();
    protected Exception error = null;
    protected boolean logInfo = true;

    public void setLogInfo(boolean v) {
        logInfo = v;
    }

    public boolean isLogInfo() {
        return logInfo;
    }

    public void work() throws Exception {
        synchronized (lock) {
            // Started under lock: a runner that ends at once waits in notifyEnd until every runner
            // is started, so none is removed from the list while it is walked here.
            for (ParallelRunner runner : runners) {
                runner.start();
            }
            new Monitor().start();
            // Interrupts are swallowed, so the only way out is the list emptying; the loop
            // re-checks after every wakeup.
            while (!runners.isEmpty()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (error != null) {
                throw error;
            }
        }
    }

    public synchronized void notifyEnd(ParallelRunner runner, Exception t) {
        synchronized (lock) {
            if (t != null) {
                // The failing runner is still listed here, so it is sent kill too.
                for (ParallelRunner w : runners) {
                    w.kill();
                }
                // Only the first failure is kept; later ones are dropped.
                if (error == null) {
                    error = t;
                }
            }
            runners.remove(runner);
            lock.notifyAll();
        }
    }

    class Monitor extends Thread {
        @Override
        public void run() {
            if (logInfo)
                System.out.println("Monitor started.");
            synchronized (lock) {
                while (!runners.isEmpty()) {
                    for (ParallelRunner runner : runners) {
                        if (!runner.isAlive()) {
                            // a runner that stopped without finishing is treated as a failure
                            if (!runner.isEnd()) {
                                notifyEnd(runner, new Exception("ParallelRunner " + runner.getName() + " is dead."));
                                // Stops the scan at once because notifyEnd has just changed the
                                // list being iterated.
                                return;
                            }
                        }
                    }
                    try {
                        // The timed wait releases lock so runners can call notifyEnd; it also
                        // re-polls isAlive every 1000 ms when no runner reports.
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (logInfo)
                System.out.println("Monitor end.");
        }
    }

}
