/*
 * Batches items through a LinkedBlockingQueue: add offers items and starts a worker when running
 * is false. The worker blocks for the first item up to _lazyTime, then drains whatever is already
 * queued into one list and passes it to handle. A poll that times out on an empty queue clears
 * running and ends the thread, so the next add starts a new worker. There is no enforced gap
 * between batches; _lazyTime only limits how long an idle worker waits.
 */
package com.telrito.client.util.lazy;

import com.telrito.common.util.ToolUtilities;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 延时执行池
 * 
 */
abstract public class LazyPool_He<T> {
    volatile long _lazyTime = 1000;
    LinkedBlockingQueue<T> _lstCache = new LinkedBlockingQueue<T>();

    Thread _workThread = null;

    public LazyPool_He(long lazyTime) {
	// The constructor scales by 60 while setLazyTime stores the value as given; 100 here becomes a
	// 6000 ms idle timeout.
	_lazyTime = lazyTime * 60;
    }

    public boolean isEmpty() {
	return _lstCache.isEmpty();
    }

    public int getSize() {
	return _lstCache.size();
    }

    public void add(T object) {
	_lstCache.offer(object);
	tryStartThread();
    }

    public void add(Collection<T> objects) {
	if (objects == null)
	    return;
	for (T o : objects) {
	    _lstCache.offer(o);
	}
	tryStartThread();
    }

    public void setLazyTime(long lazyTime) {
	_lazyTime = lazyTime;
    }

    volatile boolean running = false;

    protected synchronized void tryStartThread() {
	if (!running) {
	    _workThread = new Thread("Lazy Pool") {

		@Override
		public void run() {
		    try {
			while (running) {
			    List<T> lstReturn = new LinkedList<T>();
			    // Returns null only after _lazyTime milliseconds with nothing queued.
			    T o = _lstCache.poll(_lazyTime, TimeUnit.MILLISECONDS);
			    if (o == null) {
				// Checked under the same lock tryStartThread uses before clearing running, so an
				// add that saw running as true has its item seen here.
				synchronized (LazyPool_He.this) {
				    if (_lstCache.isEmpty()) {
					running = false;
					return;
				    }
				}
				continue;
			    }
			    lstReturn.add(o);
			    // Collects everything already queued so one handle call gets the whole backlog.
			    while (_lstCache.peek() != null)
				lstReturn.add(_lstCache.take());
			    handle(lstReturn);
			}
		    } catch (InterruptedException e) {
			// An interrupt or a runtime exception from handle clears running, so the next add
			// starts a fresh worker.
			running = false;
		    } catch (RuntimeException e) {
			running = false;
			throw e;
		    }
		}

	    };
	    running = true;
	    _workThread.start();
	}
    }

    abstract public void handle(List<T> objects);

    public static void main(String[] args) {
	LazyPool_He<String> pool = new LazyPool_He<String>(100) {
	    @Override
	    public void handle(List<String> objects) {
		for (String s : objects) {
		    {
			ToolUtilities.sleep(1);
			System.out.println(s);
		    }
		}
	    }
	};
	for (int i = 0; i < 10; i++) {
	    pool.add("Test Lazy Pool A: " + (i + 1));
	}
	ToolUtilities.sleep(10000);
	for (int i = 0; i < (6 * 100 + 13); i++) {
	    pool.add("Test Lazy Pool B: " + (i + 1));
	    ToolUtilities.sleep(50);
	}
    }

}
