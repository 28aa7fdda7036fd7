/*
 * Runs tasks on a ThreadPoolExecutor whose queue is built with a comparator on each task's nice
 * value. Its execute tries to add a thread when all existing ones are busy, and queues the task
 * otherwise or when none can be added. Threads are added through private superclass methods found
 * by reflection, with plain superclass calls as fallback. A worker running a PoolRunnable takes
 * the task's name and priority until it finishes. A task that ends without throwing but whose
 * getResult is false goes to ReRunList, and each pool's WaitReProcessThread puts it back on the
 * work queue until shutdown interrupts that thread.
 */
package com.telrito.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadPool extends ThreadPoolExecutor {

	/**
	 * Pool thread that keeps the task it is running or last ran, as set by beforeExecute.
	 * beforeExecute casts every thread to Worker, so a supplied threadFactory must create Worker
	 * instances too.
	 */
	public static class Worker extends Thread {
		protected Worker(Runnable r) {
			super(r);
		}

		public Runnable getWork() {
			return work;
		}

		protected void setWork(Runnable w) {
			work = w;
		}

		protected Runnable work;
	}

	/**
	 * Reflective handles on ThreadPoolExecutor's private members, shared by all pools and filled
	 * once by init. A handle stays null when its lookup failed, and the callers below catch the
	 * resulting exceptions.
	 */
	static Method addWorkerMethod = null, addIfUnderCorePoolSizeMethod = null, addIfUnderMaximumPoolSizeMethod = null;
	static Field mainLockField = null;
	static boolean init = false;
	WaitReProcessThread waitReProcessThread = new WaitReProcessThread();
	/**
	 * Guards both the one-time lookup in init and creation of the shared instance in getInstance.
	 */
	static ReentrantLock lock__ = new ReentrantLock();

	/*
	 * Looks up the private worker-adding methods and the main lock of
	 * ThreadPoolExecutor; newer JDKs have addWorker, older ones the
	 * addIfUnder... pair.
	 */
	static void init() {
		lock__.lock();
		try {
			// Checked again under the lock so that concurrent first calls do the lookups only
			// once.
			if (!init) {
				if (ThreadPool.addWorkerMethod == null) {
					try {
						ThreadPool.addWorkerMethod = ThreadPoolExecutor.class.getDeclaredMethod("addWorker",
								new Class[] { Runnable.class, boolean.class });
						if (!ThreadPool.addWorkerMethod.isAccessible()) {
							ThreadPool.addWorkerMethod.setAccessible(true);
						}
					} catch (Exception e) {
					}
				}
				if (ThreadPool.addWorkerMethod == null) {
					if (ThreadPool.addIfUnderCorePoolSizeMethod == null) {
						try {
							ThreadPool.addIfUnderCorePoolSizeMethod = ThreadPoolExecutor.class
									.getDeclaredMethod("addIfUnderCorePoolSize", new Class[] { Runnable.class });
							if (!ThreadPool.addIfUnderCorePoolSizeMethod.isAccessible()) {
								ThreadPool.addIfUnderCorePoolSizeMethod.setAccessible(true);
							}
						} catch (Exception e) {
						}
					}
					if (ThreadPool.addIfUnderMaximumPoolSizeMethod == null) {
						try {
							ThreadPool.addIfUnderMaximumPoolSizeMethod = ThreadPoolExecutor.class
									.getDeclaredMethod("addIfUnderMaximumPoolSize", new Class[] { Runnable.class });
							if (!ThreadPool.addIfUnderMaximumPoolSizeMethod.isAccessible()) {
								ThreadPool.addIfUnderMaximumPoolSizeMethod.setAccessible(true);
							}
						} catch (Exception e) {
						}
					}
				}

				if (ThreadPool.mainLockField == null) {
					try {
						ThreadPool.mainLockField = ThreadPoolExecutor.class.getDeclaredField("mainLock");
						if (!ThreadPool.mainLockField.isAccessible()) {
							ThreadPool.mainLockField.setAccessible(true);
						}
					} catch (Exception e) {
					}
				}
				// Set even when a lookup failed, so failures are not retried. Callers catch the
				// resulting exceptions and fall back.
				init = true;
			}
		} finally {
			lock__.unlock();
		}
	}

	/**
	 * The counter lives in this static factory, so thread numbers keep rising across every pool
	 * that uses it, starting at Pool_1. Daemon threads do not keep the JVM running.
	 */
	static ThreadFactory factory = new ThreadFactory() {
		final static String POOL_NAME = "Pool_";

		@Override
		public Thread newThread(Runnable r) {
			Worker t = new Worker(r);
			t.setName(POOL_NAME + Thead_Num.incrementAndGet());
			t.setDaemon(true);
			return t;
		}

		AtomicLong Thead_Num = new AtomicLong(0);
	};

	public ThreadPool() {
		// Defaults are no core threads, up to 100 threads, a queue size of 10000 and a keep-alive
		// of 60000 ms.
		this(0, 100, 10000);
	}

	public ThreadPool(int corePoolSize, int maximumPoolSize) {
		this(corePoolSize, maximumPoolSize, 10000);
	}

	public ThreadPool(int corePoolSize, int maximumPoolSize, int queueSize) {
		this(corePoolSize, maximumPoolSize, queueSize, 60 * 1000);
	}

	public ThreadPool(int corePoolSize, int maximumPoolSize, int queueSize, long keepAliveTime) {
		this(corePoolSize, maximumPoolSize, queueSize, keepAliveTime, TimeUnit.MILLISECONDS);
	}

	/**
	 * Orders higher nice before lower, and a null before any task. For example, o1 nice 8 and o2
	 * nice 3 give 3 - 8 = -5, so o1 comes first.
	 */
	static Comparator<PoolRunnable> niceCompre = new Comparator<PoolRunnable>() {
		@Override
		public int compare(PoolRunnable o1, PoolRunnable o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			return o2.getNice() - o1.getNice();
		}
	};

	/**
	 * Every constructor starts this pool's re-run thread, so each pool owns one daemon thread
	 * besides its workers.
	 */
	public ThreadPool(int corePoolSize, int maximumPoolSize, int queueSize, long keepAliveTime, TimeUnit unit) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityLinkedBlockingQueue(queueSize, niceCompre),
				factory);
		waitReProcessThread.start();
	}

	public ThreadPool(int corePoolSize, int maximumPoolSize, int queueSize, long keepAliveTime, TimeUnit unit,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityLinkedBlockingQueue(queueSize, niceCompre),
				factory, handler);
		waitReProcessThread.start();

	}

	public ThreadPool(int corePoolSize, int maximumPoolSize, int queueSize, long keepAliveTime, TimeUnit unit,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityLinkedBlockingQueue(queueSize, niceCompre),
				threadFactory, handler);
		waitReProcessThread.start();
	}

	protected void reject2(Runnable command) {
		getRejectedExecutionHandler().rejectedExecution(command, this);
	}

	protected boolean addIfUnderMaximumPoolSize2(Runnable firstTask) {
		try {
			init();
			if (ThreadPool.addWorkerMethod != null) {
				// Passing false bounds the new thread by the maximum pool size. On a reflection
				// error the task is handed to the executor's own execute while under the maximum.
				return (boolean) addWorkerMethod.invoke(this, new Object[] { firstTask, false });
			}
			// Used when addWorker was not found, with a non-null return counted as a thread added.
			// If this handle is also null, the exception leads to the fallback below.
			return (Runnable) ThreadPool.addIfUnderMaximumPoolSizeMethod.invoke(this, new Object[] { firstTask }) != null;
		} catch (Exception e) {
			if (getPoolSize() >= getMaximumPoolSize()) {
				return false;
			}
			super.execute(firstTask);
			return true;
		}
	}

	/**
	 * Tries to start a thread capped by the core size, with the task as its first work. Any
	 * reflective failure returns false, so execute goes on to the maximum-size attempt.
	 */
	protected boolean addIfUnderCorePoolSize2(Runnable firstTask) {
		try {
			init();
			if (ThreadPool.addWorkerMethod != null) {
				return (boolean) addWorkerMethod.invoke(this, new Object[] { firstTask, true });
			}
			return (boolean) ThreadPool.addIfUnderCorePoolSizeMethod.invoke(this, new Object[] { firstTask });
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the executor's internal lock, or null when the field could not be read, so callers
	 * must handle null.
	 */
	protected ReentrantLock getMainLock() {
		try {
			init();
			return (ReentrantLock) ThreadPool.mainLockField.get(this);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unbounded hand-off between afterExecute, which adds tasks to re-run, and
	 * WaitReProcessThread, which takes them.
	 */
	LinkedBlockingQueue<PoolRunnable> ReRunList = new LinkedBlockingQueue<PoolRunnable>();

	// Puts runnables that reported an unsuccessful result back into the work queue.
	class WaitReProcessThread extends Thread {
		WaitReProcessThread() {
			super("WaitReProcessThread");
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (true) {
					try {
						// Blocks until a task arrives. The task then goes straight into the work
						// queue without execute's shutdown check or thread starting, and put waits
						// if the queue has no room.
						PoolRunnable r = ReRunList.take();
						if (r == null)
							return;
						BlockingQueue<Runnable> queue = getQueue();
						queue.put(r);
					} catch (InterruptedException e) {
						// Rethrown so the outer handler ends the loop; shutdown and shutdownNow
						// interrupt this thread.
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Holds a worker's own name and priority while it runs a PoolRunnable, so afterExecute can
	 * restore them.
	 */
	static class ObjectContain {
		String name;
		int nice;

		ObjectContain(String name, int nice) {
			this.name = name;
			this.nice = nice;
		}
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);

		// This cast runs outside the try below, so a non-Worker thread fails here.
		Worker work = (Worker) t;
		work.setWork(r);

		try {
			if (t != null) {
				if (r instanceof PoolRunnable) {
					PoolRunnable run = (PoolRunnable) r;
					// Saves the pool name and priority before overwriting them. For example,
					// Pool_3 running a task named load shows as load until afterExecute renames it
					// back to Pool_3.
					run.setProperties(new ObjectContain(t.getName(), t.getPriority()));
					t.setName(run.getName());
					// Thread.setPriority rejects values outside the thread priority range; that
					// exception is printed below and the task still runs.
					t.setPriority(run.getNice());
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		try {
			if (!(r instanceof PoolRunnable)) {
				return;
			}
			PoolRunnable run = (PoolRunnable) r;
			ObjectContain contain = (ObjectContain) run.getProperties();
			// afterExecute runs on the worker thread that ran the task, so this is the thread
			// beforeExecute renamed.
			Thread th = Thread.currentThread();
			if (contain != null) {
				th.setName(contain.name);
				th.setPriority(contain.nice);
			}
			// Re-runs only a task that threw nothing and whose getResult is false.
			if (t != null || run.getResult()) {
				return;
			}
			try {
				ReRunList.put(run);
			} catch (InterruptedException e) {
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void shutdown() {
		// Stops the re-run thread first, so it no longer moves tasks into the queue of a closing
		// pool.
		waitReProcessThread.interrupt();
		super.shutdown();
	}

	public List<Runnable> shutdownNow() {
		waitReProcessThread.interrupt();
		return super.shutdownNow();
	}

	@Override
	public void execute(Runnable command) {
		if (command == null)
			throw new NullPointerException();
		// Wrapping gives the queue comparator and the before and after hooks a PoolRunnable to
		// work with.
		if (!(command instanceof PoolRunnable)) {
			command = new SimplePoolRunnable(command);
		}

		if (isShutdown()) {
			reject2(command);
			return;
		}

		BlockingQueue<Runnable> workQueue = getQueue();
		// When every thread is busy, tries a core thread, then one up to the maximum, and queues
		// only if neither starts. For example, with core 5, max 200 and five busy threads, the
		// core step is skipped and a sixth thread starts with this task.
		if (isShutdown() || getActiveCount() >= getPoolSize()) {
			if (getPoolSize() < getCorePoolSize() && addIfUnderCorePoolSize2(command)) {
				return;
			}
			if (addIfUnderMaximumPoolSize2(command)) {
				return;
			}
			try {
				// put waits while the queue is full, and an interrupt during that wait rejects the
				// task.
				workQueue.put(command);
				return;
			} catch (InterruptedException e) {
				reject2(command);
				return;
			}
		} else {
			// The counts show an idle thread, so the task is queued for it.
			try {
				workQueue.put(command);
				return;
			} catch (InterruptedException e) {
				reject2(command);
				return;
			}

		}
	}

	/**
	 * Counts running plus queued tasks, read under the executor's internal lock when reflection
	 * found it and without the lock otherwise.
	 */
	public int getTotalWorkerNumber() {
		ReentrantLock mainLock = getMainLock();
		if (mainLock == null) {
			return this.getActiveCount() + this.getQueue().size();
		}
		mainLock.lock();
		try {
			return this.getActiveCount() + this.getQueue().size();
		} finally {
			mainLock.unlock();
		}
	}

	public void setMinSize(int size) {
		setCorePoolSize(size);
	}

	public void setMaximumSize(int size) {
		setMaximumPoolSize(size);
	}

	public void setSize(int min, int max) {
		// Max is set before core so that growing both never puts core above max. A new max below
		// the current core is set after core has been lowered.
		if (max < getCorePoolSize()) {
			// For example, with core 5, setSize(2, 3) lowers core to 2 before max to 3. With max
			// 20, setSize(10, 50) raises max to 50 before core to 10.
			setMinSize(min);
			setMaximumSize(max);
		} else {
			setMaximumSize(max);
			setMinSize(min);
		}
	}

	public int getMinSize() {
		return getCorePoolSize();
	}

	public int getMaximumSize() {
		return getMaximumPoolSize();
	}

	/**
	 * Reports threads currently running a task, not the number of threads in the pool.
	 */
	public int getNumOfThread() {
		return getActiveCount();
	}

	public int getCurrentRunWorkSize() {
		return getQueue().size();
	}

	/**
	 * Labels repeat values: CurrentWorking and workList are both the queue size, CurrentUsedPool
	 * and pool are both the active count, and nameToWorkMap is their total.
	 */
	public String printCurrentStatus() {
		StringBuffer sb = new StringBuffer();
		sb.append("Min=").append(getMinSize());
		sb.append(", Max=").append(getMaximumSize());
		sb.append(", CurrentWorking=").append(getCurrentRunWorkSize());
		sb.append(", CurrentUsedPool=").append(getNumOfThread());

		sb.append(", nameToWorkMap=").append(getTotalWorkerNumber());
		sb.append(", workList=").append(getCurrentRunWorkSize());
		sb.append(", pool=").append(getNumOfThread());
		return sb.toString();
	}

	public void run(Runnable work) {
		execute(work);
	}

	public long getCacheTime() {
		return getKeepAliveTime(TimeUnit.MILLISECONDS);
	}

	public void setCacheTime(long cacheTime) {
		setKeepAliveTime(cacheTime, TimeUnit.MILLISECONDS);
	}

	public void run(Runnable work, String name) {
		SimplePoolRunnable workThread = new SimplePoolRunnable(work, name);
		execute(workThread);
	}

	static ThreadPool thread_ = null;

	public final static ThreadPool getInstance() {
		return getInstance(5, 200);
	}

	public final static ThreadPool getInstance(int min, int max) {
		return getInstance(min, max, 1000, 10, TimeUnit.SECONDS);
	}

	/**
	 * Only the first call's arguments take effect, and later calls return the same pool.
	 * getInstance() gives min 5, max 200, a queue of 1000 and a 10 second keep-alive.
	 */
	public final static ThreadPool getInstance(int min, int max, int queueSize, long keepAliveTime, TimeUnit unit) {
		lock__.lock();
		try {
			if (thread_ == null) {
				thread_ = new ThreadPool(min, max, queueSize, keepAliveTime, unit);
			}
			return thread_;
		} finally {
			lock__.unlock();
		}
	}

}
