/*
 * Collects items added from any thread and passes them to handle() in batches on a single worker
 * thread, starting each batch no sooner than the lazy time after the previous one began. The add
 * methods append under the pool's own lock, signal _cacheSignal and start the worker if none is
 * alive. The worker drains the cache, keeps draining until the lazy time has passed since the last
 * batch, then calls process, which calls handle. After about the keep time with nothing to do, the
 * worker clears _workThread and ends, and the next add starts a new one. shutdown sets a flag,
 * clears the cache and stops the worker, and every later add then fails in assertShutdown.
 */
package com.telrito.client.util.lazy;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 延时执行池
 * 
 */
abstract public class LazyPool<T> {
    /**
     * Minimum gap in milliseconds between the starts of two batches; the worker reads it on every
     * loop, so a change applies to the next wait.
     */
    protected volatile long _lazyTime = 1000;
    /**
     * Pending items, guarded by the pool's own monitor, which every synchronized method here
     * holds.
     */
    protected List<T> _lstCache = new LinkedList<T>();
    /**
     * Monitor used only to wake the idle worker, so its wait does not hold the pool lock that add
     * needs.
     */
    protected Object _cacheSignal = new Object();
    /**
     * The worker resets its idle clock each time it handles a batch and ends once this many
     * milliseconds pass with an empty cache.
     */
    protected volatile long _keepThreadTime = 60 * 1000;

    protected Thread _workThread = null;
    protected String _name = null;
    protected int _priority = Thread.NORM_PRIORITY;

    /**
     * Starts at -1 so the first batch is not delayed: -1 + 1000 is already in the past.
     */
    protected volatile long _lastProcessTime = -1;

    public LazyPool(long lazyTime) {
	_lazyTime = lazyTime;
    }

    public LazyPool(String name, long lazyTime) {
	this(lazyTime);
	setName(name);
    }

    public synchronized List<T> popCache() {
	// Copy and clear happen under one lock, so no add can slip in between and be lost.
	List<T> lstReturn = new LinkedList<T>(_lstCache);
	_lstCache.clear();
	return lstReturn;
    }

    public synchronized boolean isEmpty() {
	return _lstCache.isEmpty();
    }

    public synchronized int getSize() {
	return _lstCache.size();
    }

    public synchronized void clear() {
	_lstCache.clear();
    }

    public synchronized boolean contains(T object) {
	return _lstCache.contains(object);
    }

    public synchronized void addUnexist(T object) {
	assertShutdown();
	if (_lstCache.contains(object))
	    return;
	add(object);
    }

    /**
     * Trims from the head until the size is at most limitSize, then appends, so the size
     * afterwards can be limitSize + 1; limit 2 with [a,b,c,d] drops a and b and then appends e,
     * giving [c,d,e].
     */
    public synchronized boolean addTail(T object, int limitSize) {
	assertShutdown();
	boolean removed = false;
	while (_lstCache.size() > limitSize) {
	    _lstCache.remove(0);
	    removed = true;
	}
	add(object);
	return removed;
    }

    public synchronized void add(T object) {
	assertShutdown();
	_lstCache.add(object);
	notifyCacheInsert();
	tryStartThread();
    }

    public synchronized void addHead(T object) {
	assertShutdown();
	_lstCache.add(0, object);
	notifyCacheInsert();
	tryStartThread();
    }

    public synchronized void add(Collection<T> objects) {
	assertShutdown();
	if (objects == null)
	    return;
	_lstCache.addAll(objects);
	notifyCacheInsert();
	tryStartThread();
    }

    protected void notifyCacheInsert() {
	synchronized (_cacheSignal) {
	    // Wakes one thread waiting on the signal; the worker also waits with a 1 s timeout, so a
	    // missed signal delays it by at most that long.
	    _cacheSignal.notify();
	}
    }

    public void setLazyTime(long lazyTime) {
	_lazyTime = lazyTime;
    }

    public long getKeepThreadTime() {
	return _keepThreadTime;
    }

    public LazyPool<T> setKeepThreadTime(long keepThreadTime) {
	_keepThreadTime = keepThreadTime;
	return this;
    }

    public long getLastProcessTime() {
	return _lastProcessTime;
    }

    protected void updateProcessTime() {
	_lastProcessTime = System.currentTimeMillis();
    }

    public synchronized boolean isThreadAlive() {
	return _workThread != null && _workThread.isAlive();
    }

    volatile boolean _shutdown = false;

    public synchronized void shutdown() {
	_shutdown = true;
	clear();
	if (_workThread != null)
	    ToolUtilities.killThread(_workThread, 1000);
    }

    public synchronized void assertShutdown() {
	CmnUtil.assertTrue(!_shutdown, "Lazy pool is already shutdown");
    }

    protected synchronized void tryStartThread() {
	// Synchronized on the pool like add, so two concurrent adds cannot both start a worker.
	if (isThreadAlive())
	    return;
	assertShutdown();
	String name = "Lazy Pool";
	if (!ToolUtilities.isStringEmpty(getName()))
	    name = name + " : " + getName();
	_workThread = new Thread(name) {
	    public void run() {
		// continue l1 jumps back here, which resets startTime and so restarts the idle clock after
		// each batch.
		l1: while (!_shutdown) {
		    try {
			long startTime = System.currentTimeMillis();
			do {
			    // When shut down, this branch drains once more and continue l1 then leaves the
			    // loop.
			    if (_shutdown || !isEmpty()) {
				List<T> lstPop = new ArrayList<T>();
				lstPop.addAll(popCache());
				// 延时处理
				while (System.currentTimeMillis() < getLastProcessTime() + _lazyTime) {
				    long waitTime = getLastProcessTime() + _lazyTime - System.currentTimeMillis();
				    if (waitTime > 0)
					ToolUtilities.sleep(Math.max(1, waitTime * 4 / 5));
				    lstPop.addAll(popCache());
				}
				// Stamped before handling, so the lazy gap is measured from batch start, not from
				// batch end.
				updateProcessTime();
				if (!ToolUtilities.isObjectEmpty(lstPop)) {
				    process(lstPop);
				    lstPop = null;
				}
				continue l1;
			    }
			    synchronized (_cacheSignal) {
				try {
				    // Waits up to 1 s for an insert signal; an interrupt ends the thread.
				    _cacheSignal.wait(1000);
				} catch (InterruptedException exp) {
				    return;
				}
			    }
			} while (System.currentTimeMillis() - startTime <= getKeepThreadTime() || !isEmpty());
			// idle longer than the keep time with nothing cached: let the thread end
			synchronized (LazyPool.this) {
			    // Rechecked under the pool lock, which add also holds, to catch items added after
			    // the loop's last empty check; _workThread is cleared only if it still refers to
			    // this thread.
			    if (!isEmpty())
				continue l1;
			    if (_workThread == this)
				_workThread = null;
			}
			return;
		    } catch (Throwable err) {
			if (ToolBasic.isThreadKilled(err)) {
			    return;
			}
			// Any error other than a kill is logged and the outer loop starts over, so the worker
			// keeps running.
			ToolUtilities.error(getName(), err);
		    }
		}
	    }
	};
	_workThread.setPriority(getPriority());
	_workThread.start();
    }

    public String getName() {
	return _name;
    }

    public LazyPool<T> setName(String name) {
	_name = name;
	return this;
    }

    public int getPriority() {
	return _priority;
    }

    public void setPriority(int priority) {
	_priority = priority;
    }

    volatile boolean _processing = false;

    public boolean isProcessing() {
	return _processing;
    }

    protected void process(List<T> objects) {
	// The flag is true only while handle runs and is reset in finally even if handle throws.
	_processing = true;
	try {
	    handle(objects);
	} catch (Throwable e) {
	    // errors from the handler are ignored
	} finally {
	    _processing = false;
	}
    }

    public String toString() {
	return "Cache=" + getSize() + ", Processing=" + isProcessing() + ", Last Process Time=" + ToolUtilities.time2String(getLastProcessTime()) + ", Thread Alive=" + isThreadAlive();
    }

    abstract public void handle(List<T> objects);

    /**
     * Demo: 200 items 50 ms apart with a lazy time of 1000 come out in batches of roughly 20; the
     * 20 s pause is shorter than the 60 s keep time, and the later 1000 items 20 ms apart give
     * batches of roughly 50.
     */
    public static void main(String[] args) {
	LazyPool<String> pool = new LazyPool<String>(1000) {
	    @Override
	    public void handle(List<String> objects) {
		System.out.println("-------------------------");
		for (String s : objects) {
		    System.out.println(s);
		}
	    }
	};
	for (int i = 0; i < 200; i++) {
	    pool.add("Test Lazy Pool : " + (i + 1));
	    ToolUtilities.sleep(50);
	}
	System.out.println("Wait 20s .................");
	ToolUtilities.sleep(20000);
	System.out.println("Restart .................");
	for (int i = 0; i < 1000; i++) {
	    pool.add("Test Lazy Pool 2 : " + (i + 1));
	    ToolUtilities.sleep(20);
	}
    }

}
