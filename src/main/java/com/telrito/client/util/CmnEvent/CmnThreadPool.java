/*
 * Runs keyed tasks on a pool of worker threads that grows up to a maximum and shrinks back toward
 * a minimum. run() checks the pause and shutdown flags and that the key is unused, records the
 * task in _mapIndex, inserts it into _waiting (sorted by compareTo when priority support is on)
 * and starts workers through batchTryAddWorker. Each ThreadWorker loops: popRunnable moves the
 * head of _waiting into _running, the task runs, and realRunRunnable then drops it from the lists
 * and the index. Idle workers poll every 100 ms and call tryReduceWorker, which retires idle
 * workers above the minimum once the pool has been idle long enough or is over its maximum. Killed
 * workers go to _dyingThreads, and a LazyPool runs the passes that drop dead workers from both
 * thread lists. Nearly every method that reads or changes this state is synchronized on the pool
 * instance.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.util.IntCounter;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.LvClassLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CmnThreadPool
{
  /**
   * Default name built from the identity hash and start time; the constructors replace it, but
   * only after the cleanup pool has been named from it.
   */
  protected volatile String _name = hashCode() + "_" + System.currentTimeMillis();
  protected volatile String _label = null;
  protected volatile int _min = 0;
  /**
   * Milliseconds the pool must have had an idle thread before tryReduceWorker retires workers
   * while the thread count is within the maximum.
   */
  protected volatile long _keepIdleTime = 10000;
  protected volatile boolean _terminating = false;
  protected volatile int _defaultThreadPriority = Thread.NORM_PRIORITY;
  protected volatile boolean isSupportPriority = true;

  protected int _max = 1;
  /**
   * Raised before and lowered after each task runs, so alive threads minus this count gives the
   * idle thread count.
   */
  IntCounter _busyThreadCount = new IntCounter();
  /**
   * Time at which the pool first had an idle thread, or -1 or 0 when it has none; getIdleTime
   * turns it into elapsed milliseconds.
   */
  protected volatile long _idleTime = 0;
  protected volatile boolean _pause = false;
  /**
   * Maps each key to the task held in _waiting or _running; run() refuses a second task with a key
   * that is still present.
   */
  Hashtable<String, CmnRunnable> _mapIndex = new Hashtable<String, CmnRunnable>();
  protected List<CmnRunnable> _waiting = new ArrayList<CmnRunnable>();
  protected List<CmnRunnable> _running = new ArrayList<CmnRunnable>();

  public CmnThreadPool(String sName)
  {
    // Runs before setName, so the cleanup pool takes its name from the default _name rather than
    // sName.
    _lazyClearPool.setName("LazyClearThreadPool_" + getName());
    setName(sName);
  }

  public CmnThreadPool(String sName, int iMin, int iMax)
  {
    this(sName, iMin, iMax, true);
  }

  public CmnThreadPool(String sName, int iMin, int iMax, boolean supportPriority)
  {
    _lazyClearPool.setName("LazyClearThreadPool_" + getName());
    // setMax is called while min is still 0, so any non-negative max passes its min check; setMin
    // performs no check of its own.
    setName(sName);
    setMax(iMax);
    setMin(iMin);
    this.setSupportPriority(supportPriority);
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public int getMin()
  {
    return _min;
  }

  public void setMin(int min)
  {
    _min = min;
  }

  public int getDefaultThreadPriority()
  {
    return _defaultThreadPriority;
  }

  public void setDefaultThreadPriority(int threadPriority)
  {
    _defaultThreadPriority = threadPriority;
  }

  public synchronized int getMax()
  {
    return _max;
  }

  /**
   * Raising the limit starts up to the difference in workers at once; lowering it retires only
   * idle workers, so busy ones finish their task first.
   */
  public synchronized void setMax(int max)
  {
    if (max < getMin())
    {
      throw new RuntimeException("Can not set max is small than min of thread pool. min=" + getMin() + ", max=" + max);
    }
    int iOldMax = -1;
    iOldMax = _max;
    _max = max;

    if (max > iOldMax)
    {
      // 如果要增加运行线程,那么就增加对应数目的WORKER
      int iDis = (max - iOldMax);
      ToolUtilities.sleep(1);
      int ignoreTime = 3;
      for (int i = 0; i < iDis; i++)
      {
        // ignoreTime lets three failed starts pass and stops on the fourth, whether or not the
        // failures are in a row. Example: raising max from 2 to 8 gives iDis 6, and if the queue
        // is empty every tryAddWorker fails, so the loop stops on its fourth pass.
        if (tryAddWorker() || ignoreTime-- > 0)// 4次机会线程增加失败就结束循环
        {
          // Sleeps 1 ms on the first start and every hundredth after it, and yields with sleep(0)
          // on the others.
          if (i % 100 == 0)
          {
            ToolUtilities.sleep(1);
          }
          else
          {
            ToolUtilities.sleep(0);
          }
        }
        else
        {
          break;
        }
      }
    }
    else if (max < iOldMax)
    {
      tryReduceWorker();
    }
  }

  public long getKeepIdleTime()
  {
    return _keepIdleTime;
  }

  public void setKeepIdleTime(long idleTime)
  {
    this._keepIdleTime = idleTime;
  }

  /**
   * Called by workers only. Pause and shutdown both throw TerminatException, which ends the
   * calling worker's loop, so pausing stops idle workers rather than holding them. The move into
   * _running happens under the same lock as the removal from _waiting.
   */
  protected synchronized CmnRunnable popRunnable(long lTimeOut) throws InterruptedException, TimeoutException
  {
    if (isPause())
    {
      throw new TerminatException();
    }
    if (isTerminating())
    {
      throw new TerminatException();
    }
    if (getMax() <= 0)// must set max, can not run runnable
    {
      return null;
    }
    CmnRunnable runn = popWaitingRunn(lTimeOut);
    if (runn != null)
    {
      _running.add(runn);
    }
    return runn;
  }

  protected synchronized CmnRunnable popWaitingRunn(long lTimeOut) throws InterruptedException, TimeoutException
  {
    // Returns at once instead of waiting; with priority sorting on, the head is the lowest element
    // by compareTo.
    return _waiting.isEmpty() ? null : _waiting.remove(0);
  }

  protected synchronized void pushWaiting(CmnRunnable runn)
  {
    _waiting.add(runn);
    // Sorts the whole list on every insert; with priority support off the queue stays first in,
    // first out.
    this.resortWaiting();
  }

  /**
   * 如果存在就不运行
   * 
   * @param runn
   * @return
   */
  public synchronized boolean tryRun(CmnRunnable runn)
  {
    if (_mapIndex.containsKey(runn.getKey()))
    {
      return false;
    }
    this.run(runn);
    return true;
  }

  public synchronized void run(CmnRunnable runn)
  {
    if (this.isPause())
    {
      throw new TerminatException("Thread Pool is paused");
    }
    if (isTerminating())
    {
      if (ToolUtilities.isDebug())
      {
        System.err.println("Terminate exception : (ID:" + this.hashCode() + ")\n===========>"
            + ToolUtilities.getCurrentStack(1, true, true, true));
      }
      throw new TerminatException();
    }
    // A key stays taken until removeRunnable runs after the task ends, so resubmitting a key that
    // is still waiting or running lands here.
    if (_mapIndex.containsKey(runn.getKey()))
    {
      CmnRunnable orgRunn = _mapIndex.get(runn.getKey());
      String sMsg = getName() + "\n" + runn + "\n==== Existed Runnable ====\n" + orgRunn;
      ToolUtilities.error(CmnThreadPool.class.getSimpleName(),
          "Add duplicated runnable to pool = " + sMsg + "\n==== Stack : ====\n" + ToolUtilities.getCurrentStack());
      throw new RuntimeException(SrvRes.getString("Reject to add duplicate runnable with same key") + " : " + sMsg);
    }
    runn.setPool(this);
    runn.setInpoolTime(System.currentTimeMillis());

    // Queueing and indexing happen under one lock, so no other caller sees the task in one place
    // but not the other.
    pushWaiting(runn);
    _mapIndex.put(runn.getKey(), runn);

    this.batchTryAddWorker();
  }

  /**
   * Only clears the shutdown flag and idle timer; workers are started again on demand by the next
   * run() call.
   */
  public synchronized void start()
  {
    this.clearIdleTime();
    this._terminating = false;
  }

  public synchronized void shutdown()
  {
    this.shutdown(false);
  }

  /**
   * Queued tasks are dropped, then tryReduceWorker sees the flag and kills every worker, busy or
   * not: with Thread.stop when forceKill is true, otherwise with an interrupt.
   */
  public synchronized void shutdown(boolean forceKill)
  {

    this._terminating = true;

    clearAllWaiting();
    clearDyingThread();
    tryReduceWorker(forceKill);
  }

  /**
   * Not synchronized, so workers can take the pool lock while this sleeps. It polls once a second
   * and calls shutdown again each time to re-signal workers; a timeout of zero or less waits
   * forever. Example: with lTimeOut 3000, the check after about 4 s throws.
   */
  public void shutdownAndWait(long lTimeOut) throws com.telrito.common.util.TimeoutException
  {
    long lStart = System.currentTimeMillis();
    this.shutdown();
    while (this.isRunning())
    {
      // wait all thread closed.
      if (lTimeOut > 0)
      {
        if (System.currentTimeMillis() - lStart > lTimeOut)
        {
          throw new com.telrito.common.util.TimeoutException("Time out to wait all thread interrupted : " + getName());
        }
      }
      ToolUtilities.sleep(1000);
      this.shutdown();
    }
    this.clearAllRunning();
    this.clearMapCache();
  }

  protected synchronized List<CmnRunnable> clearAllRunning()
  {
    // Copies before clearing because removeRunnable changes the lists being walked.
    List<CmnRunnable> allRunning = new ArrayList<CmnRunnable>(_running);
    _running.clear();
    for (CmnRunnable rnn : allRunning)
    {
      removeRunnable(rnn);
    }
    return allRunning;
  }

  protected synchronized void clearMapCache()
  {
    this._mapIndex.clear();
  }

  public synchronized boolean isAlive()
  {
    // Counts killed threads that have not yet exited, so the pool reads as alive until they end.
    return getWaitingCount() > 0 || getRunningCount() > 0 || getDyingThreadCount() > 0;
  }

  public boolean isTerminating()
  {
    return this._terminating;
  }

  public void setPause(boolean pause)
  {
    _pause = pause;
  }

  public boolean isPause()
  {
    return _pause;
  }

  public synchronized boolean isRunnableWaiting(String sKey)
  {
    CmnRunnable runn = this.getRunnable(sKey);
    if (runn == null)
    {
      return false;
    }
    return _waiting.contains(runn);
  }

  public synchronized boolean isRunnableWaitingOrRunning(String sKey)
  {
    CmnRunnable runn = this.getRunnable(sKey);
    if (runn == null)
    {
      return false;
    }
    return _running.contains(runn) || _waiting.contains(runn);
  }

  public synchronized boolean isRunnableRunning(String sKey)
  {
    CmnRunnable runn = this.getRunnable(sKey);
    if (runn == null)
    {
      return false;
    }
    return isRunnableRunning(runn);
  }

  public synchronized boolean isRunnableRunning(CmnRunnable runn)
  {
    return _running.contains(runn);
  }

  public synchronized boolean contains(String key)
  {
    return _mapIndex.containsKey(key);
  }

  public synchronized CmnRunnable getRunnable(String sKey)
  {
    return _mapIndex.get(sKey);
  }

  /**
   * Returns the 1-based place in the waiting queue, for example 3 for the third entry, or -1 when
   * the key is not waiting.
   */
  public synchronized int getPoolRanking(String sKey)
  {
    CmnRunnable runn = this.getRunnable(sKey);
    if (runn != null && this.isRunnableWaiting(sKey))
    {
      return _waiting.indexOf(runn) + 1;
    }
    else
    {
      return -1;
    }
  }

  /**
   * How many more workers would help: the smaller of free slots and queued tasks. Example: max 5,
   * 2 alive and 10 waiting gives 3; -1 means none.
   */
  public synchronized int getThreadCountGap()
  {
    if (getAliveThreadCount() < getMax() && this.getWaitingCount() > 0)
    {
      return Math.min(getMax() - getAliveThreadCount(), getWaitingCount());
    }
    return -1;
  }

  public void batchTryAddWorker()
  {
    try
    {
      // The +1 turns -1 into no attempts, and otherwise adds one extra try; tryAddWorker refuses
      // any start past the limit.
      int iDis = this.getThreadCountGap() + 1;// 多加1条,确保设置了最小线程的时候
      while (iDis-- > 0)
      {
        tryAddWorker();
        try
        {
          Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
          // Restores the interrupt flag so a worker calling this after a task still sees its
          // interrupt on its next sleep.
          Thread.currentThread().interrupt();
        }
      }
    }
    catch (Throwable err)
    {
      ToolUtilities.error("CmnThreadPool_" + getName(), err);
    }
  }

  /**
   * When on, tryAddWorker refuses to start a worker while at least 10 threads are idle and the
   * pool has been idle for more than 500 ms.
   */
  volatile boolean _checkIdle = false;

  public void setCheckIdle(boolean isCheckIdle)
  {
    this._checkIdle = isCheckIdle;
  }

  public boolean isCheckIdle()
  {
    return _checkIdle;
  }

  public synchronized boolean tryAddWorker()
  {
    if (this.isTerminating())
    {
      return false;
    }
    if (this.getWaitingCount() <= 0)// 没有待处理需求
    {
      return false;
    }
    if (this.getAliveThreadCount() >= this.getMax())// 已经达到上限
    {
      // Dead workers still listed in _threads count toward the limit, so a cleanup is queued to
      // free their slots for later calls.
      tryClearDirtyAndRepair();
      return false;
    }
    if (this.isCheckIdle())
    {// 空闲线程足够多且已空闲超过500ms时，不再增加线程
      if (this.getIdleThreadCount() >= 10 && this.getIdleTime() > 500)
      {
        tryClearDirtyAndRepair();
        return false;
      }

    }
    ThreadWorker newWorker = createThreadWorker(getName() + "_" + getAliveThreadCount() + "_" + System.currentTimeMillis());
    // Listed before start while still marked as preparing, so clearDirtyRunning does not drop it
    // for not yet being alive.
    addRunningWorker(newWorker);
    newWorker.start();
    return true;
  }

  public ThreadWorker createThreadWorker(String sName)
  {
    ThreadWorker thread = new ThreadWorker(sName);
    // Left unset at normal priority, so the thread keeps the priority it inherits from the thread
    // that creates it.
    if (this.getDefaultThreadPriority() != Thread.NORM_PRIORITY)
    {
      thread.setPriority(getDefaultThreadPriority());
    }
    return thread;
  }

  /**
   * Only threads still alive are kept as dying. The flag makes the worker's loop end after its
   * current task. The worker stays in _threads until OnThreadQuit removes it when its run method
   * ends or a cleanup pass finds it dead.
   */
  protected synchronized void addToDying(ThreadWorker worker)
  {
    if (worker.isAlive())
    {
      _dyingThreads.add(worker);
    }
    worker.requireTerminateForce();
    tryClearDirtyAndRepair();
  }

  public synchronized void tryReduceWorker()
  {
    tryReduceWorker(false);
  }

  public synchronized void tryReduceWorker(boolean forceKill)
  {
    tryClearDirtyAndRepair();

    if (this.isTerminating())
    {
      List<ThreadWorker> runningWK = getRunningWorker();
      for (ThreadWorker worker : runningWK)
      {
        removeRunningWorker(worker);
        killWorker(worker, forceKill);
      }
    }
    else
    {
      // getIdleTime returns -1 when no thread is idle, which is below any positive keep time.
      // Example: keep 10000, idle for 4000 ms, 3 alive with max 5, returns at once.
      if (getAliveThreadCount() <= getMax() && getIdleTime() < getKeepIdleTime())
      {
        return;
      }

      for (Iterator<ThreadWorker> it = _threads.iterator(); it.hasNext();)
      {
        ThreadWorker worker = it.next();
        // Counts are read again on each pass, so retiring stops the moment the pool reaches min,
        // or reaches max while tasks still wait.
        if (getAliveThreadCount() <= getMin())
        {// 已经到了最小值了
          return;
        }

        if (getAliveThreadCount() <= getMax() && getWaitingCount() > 0)
        {// 还有需求
          return;
        }
        // Busy workers are skipped; only workers that are idle with no current task are flagged
        // and removed.
        if (!worker.requireTerminateIDLE())
        {
          continue;
        }
        it.remove();
        killWorker(worker, forceKill);
      }
    }
  }

  public synchronized void tryClearDirtyAndRepair()
  {
    // Only queues a token; the cleanup itself runs in the LazyPool's handle method.
    _lazyClearPool.add(1);
  }

  LazyPool _lazyClearPool = new LazyPool(100)
  {

    // Ignores the queued tokens and runs both cleanup passes.
    @Override
    public void handle(List objects)
    {
      clearDirtyRunning();
      clearDyingThread();
    }
  };

  /**
   * Walks a copy. Dying threads still alive are interrupted again; ones that have ended are
   * dropped through OnThreadQuit.
   */
  public synchronized void clearDyingThread()
  {
    List<ThreadWorker> dying = this.getDyingWorker();
    if (!ToolUtilities.isObjectEmpty(dying))
    {
      for (ThreadWorker worker : dying)
      {
        if (worker.isAlive())
        {
          worker.interrupt();
          continue;
        }
        else
        {
          OnThreadQuit(worker);
        }
      }
    }
  }

  /**
   * Collects first and removes afterwards because OnThreadQuit removes from _threads, the list
   * being walked. Workers still marked as preparing are kept even though they are not alive yet.
   */
  public synchronized void clearDirtyRunning()
  {
    List<ThreadWorker> lstDirty = null;
    for (ThreadWorker thrd : this._threads)
    {
      if (!thrd.isPrepareRunning() && !thrd.isAlive())
      {
        if (lstDirty == null)
        {
          lstDirty = new ArrayList<ThreadWorker>();
        }
        lstDirty.add(thrd);
      }
    }
    if (lstDirty != null)
    {
      for (ThreadWorker thrd : lstDirty)
      {
        if (!thrd.isPrepareRunning() && !thrd.isAlive())
        {
          OnThreadQuit(thrd);// 线程死掉都没有从pool中清除掉
        }
      }
    }
  }

  /**
   * Matches by identity; returns null when no listed worker holds this task, for example when its
   * worker is already dying.
   */
  public synchronized ThreadWorker getRunningWorker(CmnRunnable runn)
  {
    for (ThreadWorker worker : _threads)
    {
      CmnRunnable runingRunn = worker.getCurrentRunnable();
      if (runingRunn == runn)
      {
        return worker;
      }
    }
    return null;
  }

  public synchronized boolean killRunnable(String key)
  {
    CmnRunnable runn = this.getRunnable(key);
    if (runn == null)
    {
      return false;
    }
    killRunnable(runn);
    return true;
  }

  /**
   * Interrupts the worker running the task, or failing that any dying worker still holding it; the
   * task leaves the index only when its run ends in realRunRunnable.
   */
  public synchronized void killRunnable(CmnRunnable runn)
  {
    ThreadWorker worker = getRunningWorker(runn);
    if (worker != null)
    {
      killWorker(worker);
    }
    else
    // 如果在dying中的
    {
      try
      {
        List<ThreadWorker> dyWorkers = this.getDyingWorker();
        for (ThreadWorker wk : dyWorkers)
        {
          if (wk.getCurrentRunnable() == runn)
          {
            wk.interrupt();
          }
        }
      }
      catch (Throwable err)
      {
        ToolUtilities.error(CmnThreadPool.class.getSimpleName(), err);
      }
    }
  }

  public synchronized void forceKillRunnable(CmnRunnable runn)
  {
    ThreadWorker worker = getRunningWorker(runn);
    if (worker != null)
    {
      killWorker(worker, true);
    }
    else
    // 如果在dying中的
    {
      try
      {
        List<ThreadWorker> dyWorkers = this.getDyingWorker();
        for (ThreadWorker wk : dyWorkers)
        {
          if (wk.getCurrentRunnable() == runn)
          {
            // Errors thrown by Thread.stop are caught and logged below.
            wk.stop();
          }
        }
      }
      catch (Throwable err)
      {
        ToolUtilities.error(CmnThreadPool.class.getSimpleName(), err);
      }
    }
  }

  public synchronized void killWorker(ThreadWorker worker)
  {
    killWorker(worker, false);
  }

  public synchronized void killWorker(ThreadWorker worker, boolean force)
  {
    // The terminate flag is set before the signal, so the loop ends after the current task even if
    // the interrupt is absorbed.
    addToDying(worker);

    try
    {
      if (force)
      {
        worker.stop();
      }
      else
      {
        worker.interrupt();
      }
    }
    catch (Throwable err)
    {
      ToolUtilities.error(CmnThreadPool.class.getSimpleName(), err);
    }
  }

  /**
   * Called from each worker's final block and from the cleanup passes; errors are swallowed so a
   * worker's exit always completes, and removing a thread twice is harmless.
   */
  protected synchronized void OnThreadQuit(ThreadWorker thread)
  {
    try
    {
      _dyingThreads.remove(thread);
    }
    catch (Throwable e)
    {
    }
    try
    {
      removeRunningWorker(thread);
    }
    catch (Throwable e)
    {
    }
  }

  public synchronized List<CmnRunnable> getAllRunnable()
  {
    List<CmnRunnable> lstAll = new ArrayList<CmnRunnable>();
    lstAll.addAll(_waiting);
    lstAll.addAll(_running);
    return lstAll;
  }

  public synchronized List<CmnRunnable> getWaitingRunnable()
  {
    List<CmnRunnable> lstAll = new ArrayList<CmnRunnable>();
    lstAll.addAll(_waiting);
    return lstAll;
  }

  public synchronized List<CmnRunnable> getRunningRunnable()
  {
    List<CmnRunnable> lstAll = new ArrayList<CmnRunnable>();
    lstAll.addAll(_running);
    return lstAll;
  }

  public synchronized List<ThreadWorker> getRunningWorker()
  {
    List<ThreadWorker> lstWorker = new ArrayList<ThreadWorker>();
    lstWorker.addAll(_threads);
    return lstWorker;
  }

  protected synchronized void addRunningWorker(ThreadWorker worker)
  {
    _threads.add(worker);
  }

  protected synchronized void removeRunningWorker(ThreadWorker worker)
  {
    if (worker == null)
    {
      return;
    }
    _threads.remove(worker);
  }

  public synchronized List<ThreadWorker> getDyingWorker()
  {
    return new ArrayList<ThreadWorker>(_dyingThreads);
  }

  public synchronized int getWaitingCount()
  {
    return _waiting.size();
  }

  public synchronized int getRunningCount()
  {
    return _running.size();
  }

  /**
   * Based on tasks in _running, not on live threads, so shutdownAndWait can return while killed
   * threads are still ending.
   */
  public synchronized boolean isRunning()
  {
    return getRunningCount() > 0;
  }

  public synchronized int getTotalCount()
  {
    return getRunningCount() + getWaitingCount();
  }

  public synchronized int getDyingThreadCount()
  {
    return _dyingThreads.size();
  }

  public synchronized List<CmnRunnable> clearAllWaiting()
  {
    // Removed tasks never run; they are returned to the caller.
    List<CmnRunnable> allWait = new ArrayList<CmnRunnable>(_waiting);
    _waiting.clear();
    for (CmnRunnable rnn : allWait)
    {
      this.removeRunnable(rnn);
    }
    return allWait;
  }

  /**
   * _threads holds workers counted as alive, including ones not yet started; _dyingThreads holds
   * killed workers that have not exited.
   */
  List<ThreadWorker> _threads = new ArrayList<ThreadWorker>();
  List<ThreadWorker> _dyingThreads = new ArrayList<ThreadWorker>();

  public synchronized int getAliveThreadCount()
  {
    return _threads.size();
  }

  public synchronized List<ThreadWorker> getAliveThreads()
  {
    return new ArrayList<ThreadWorker>(_threads);
  }

  public class ThreadWorker extends Thread
  {
    String _name = ToolUtilities.allockUUID();
    volatile boolean _idle = false;
    volatile CmnRunnable _currRunnable = null;
    volatile boolean _requireTerminate = false;

    public ThreadWorker(String sName)
    {
      super(sName);
    }

    // 线程尚未启动时标记为true，避免被当作已死线程清除
    volatile boolean _isPrepareRunning = true;

    public boolean isPrepareRunning()
    {
      return _isPrepareRunning;
    }

    protected void endPrepareRunning()
    {
      _isPrepareRunning = false;
    }

    protected void setIdle(boolean idle)
    {
      _idle = idle;
    }

    public boolean isIdle()
    {
      return _idle;
    }

    public CmnRunnable getCurrentRunnable()
    {
      return _currRunnable;
    }

    protected void setCurrentRunnable(CmnRunnable runn)
    {
      _currRunnable = runn;
    }

    /**
     * Flags the worker only when it is idle with no task and reports whether it did, so
     * tryReduceWorker never ends a busy worker this way.
     */
    public boolean requireTerminateIDLE()
    {
      if (this.isIdle() && this.getCurrentRunnable() == null)
      {
        _requireTerminate = true;
        return true;
      }
      return false;
    }

    public void requireTerminateForce()
    {
      _requireTerminate = true;
    }

    protected boolean isRequiredTerminate()
    {
      return _requireTerminate;
    }

    protected void applyRunnable() throws InterruptedException, TimeoutException
    {
      if (isRequiredTerminate())
      {
        return;
      }
      clearThreadContext();
      // Errors from popRunnable reach run(), where TerminatException and InterruptedException end
      // the worker.
      setCurrentRunnable(popRunnable(1000));
    }

    protected void clearThreadContext()
    {
      // 释放当前工作线程占用的classloader
      try
      {
        LvClassLoader.clearThreadRC();
        Thread.currentThread().setContextClassLoader(null);
      }
      catch (Throwable err)
      {
        ToolUtilities.fatal(getClass().getSimpleName(), err);
      }
    }

    public void run()
    {
      // From here the worker counts as dead once the thread stops, so clearDirtyRunning may drop
      // it.
      this.endPrepareRunning();
      int iEmptyLoopTime = 0;// 多次未能获取到任务，将线程清楚掉
      try
      {
        while (!isRequiredTerminate())
        {
          setCurrentRunnable(null);
          // Not idle while polling, so requireTerminateIDLE cannot flag it in the middle of taking
          // a task.
          setIdle(false);

          try
          {
            applyRunnable();
          }
          catch (TimeoutException e)
          {
          }
          catch (TerminatException termi)
          {
            return;
          }
          catch (InterruptedException exp)
          {
            return;
          }

          if (getCurrentRunnable() == null)
          {
            setIdle(true);
            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException intErr)
            {
              return;
            }
            // Post-increment fires when the old value is 6, on every seventh empty poll. The
            // counter is not reset when a task is found, so it counts empty polls since the last
            // trigger.
            if (iEmptyLoopTime++ > 5)
            {
              iEmptyLoopTime = 0;
              tryReduceWorker();
            }
            continue;
          }

          try
          {
            try
            {
              // Busy count goes up here and down in the finally block, keeping idle = alive - busy
              // balanced even when the task throws.
              increaseBusyCount();
              realRunRunnable(getCurrentRunnable());
            }
            catch (Throwable err)
            {
              // Returning here still runs both finally blocks and then OnThreadQuit, so the busy
              // count and index stay consistent.
              if (ToolUtilities.isCausedBy(err, InterruptedException.class))
              {
                // 中断异常默认消耗掉
                return;
              }
              else
              {
                ToolUtilities.error(err);
              }
            }
            finally
            {
              clearThreadContext();

              decreaseBusyCount();
              // After each task, starts more workers if the queue is longer than the free threads.
              batchTryAddWorker();
            }
          }
          finally
          {
            setIdle(true);
            setCurrentRunnable(null);
          }
          ToolUtilities.sleep_withoutException(1);// 让出cpu资源
        } // over of while(!isRequiredTerminate())
      }
      catch (Throwable err)
      {
        // Errors escaping the loop are printed; the finally block still removes the worker from
        // both thread lists.
        err.printStackTrace();
      }
      finally
      {
        OnThreadQuit(this);
      }
    }
  }

  /**
   * 强制删除,无论是等待中还是运行中
   * 
   * @param sKey
   */
  public synchronized boolean removeRunnable(String sKey)
  {
    CmnRunnable runn = _mapIndex.get(sKey);
    if (runn == null)
    {
      return false;
    }
    else
    {
      return removeRunnable(runn);
    }
  }

  protected synchronized boolean removeRunningRunnable(CmnRunnable runn)
  {
    if (runn == null)
    {
      return false;
    }
    // Removes the task and then tries to start one more worker if tasks are waiting and the limit
    // allows.
    boolean has = _running.remove(runn);
    tryAddWorker();
    return has;
  }

  public synchronized boolean removeRunnable(CmnRunnable runn)
  {
    if (runn == null)
    {
      return false;
    }
    _waiting.remove(runn);
    removeRunningRunnable(runn);
    CmnRunnable runn2 = _mapIndex.get(runn.getKey());
    if (runn2 == null)
    {
      return false;
    }
    else
    {
      // Unindexes only when the indexed object is this instance, so another task that now holds
      // the key stays registered; true only in that case.
      if (runn2 == runn)
      {
        _mapIndex.remove(runn.getKey());
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  public synchronized int getBusyThreadCount()
  {
    return _busyThreadCount.getCount();
  }

  public synchronized int getIdleThreadCount()
  {
    if (this.isTerminating())
    {
      return 0;
    }
    // Example: 4 alive and 1 busy gives 3; while shutting down it reports 0.
    return getAliveThreadCount() - getBusyThreadCount();
  }

  public synchronized boolean hasIdleThread()
  {
    return getIdleThreadCount() > 0;
  }

  /**
   * This is called after the busy count changes, so it sees the count from after the increase or
   * decrease. The idle start timestamp is kept from the first moment a thread was idle, and is
   * reset to -1 only when every alive thread is busy.
   */
  protected synchronized void updateIdleTime()
  {
    if (getAliveThreadCount() > 0 && getIdleThreadCount() <= 0)
    {
      _idleTime = -1;
    }
    else
    {
      if (_idleTime <= 0)
      {
        _idleTime = System.currentTimeMillis();
      }
    }
  }

  protected synchronized void clearIdleTime()
  {
    _idleTime = -1;
  }

  public synchronized long getIdleTime()
  {
    if (_idleTime <= 0)
    {
      return -1;
    }
    // Example: first idle moment 1500 ms ago returns 1500; -1 means no thread has been idle since
    // the last reset.
    return System.currentTimeMillis() - _idleTime;
  }

  protected synchronized int increaseBusyCount()
  {
    int iCount = _busyThreadCount.increase();
    updateIdleTime();
    return iCount;
  }

  protected synchronized int decreaseBusyCount()
  {
    int iCount = _busyThreadCount.decrease();
    updateIdleTime();
    return iCount;
  }

  public synchronized String toString()
  {
    return getName() + "(" + getMin() + " > " + getMax() + ") " //
        + ": status=" + (isTerminating() ? "Terminate" : "Alive")//
        + ", running=" + getRunningCount() + ", waiting=" + getWaitingCount() //
        + ", Threads=" + getAliveThreadCount() + ", IDLE Thread=" + getIdleThreadCount()//
        + ", Dying Thread=" + getDyingThreadCount();
  }

  /**
   * Throws on the first broken count rule; skipped while shutting down, when counts are in flux.
   */
  public synchronized void verifyStatus() throws Exception
  {
    if (this.isTerminating())
    {
      return;// 正在销毁
    }
    if (getAliveThreadCount() < getBusyThreadCount())
    {
      throw new Exception("Alive thread must >= busyThread");
    }
    if (getIdleThreadCount() < 0)
    {
      throw new Exception("IDLE thread must >= 0");
    }
    if (getIdleThreadCount() > getMax())
    {
      throw new Exception("IDLE thread must < Max");
    }
  }

  public synchronized void resortWaiting()
  {
    if (!isSupportPriority)
    {
      return;
    }
    // Collections.sort is stable, so tasks that compare equal keep their arrival order; null
    // entries are ordered by their string form.
    Collections.sort(_waiting, new Comparator<CmnRunnable>()
    {

      @Override
      public int compare(CmnRunnable o1, CmnRunnable o2)
      {
        if (o1 == null || o2 == null)
        {
          return ToolUtilities.compareString(o1 + "", "" + o2);
        }
        return o1.compareTo(o2);
      }
    });
  }

  /**
   * 是否支持根据优先级排序
   * 
   * @param support
   */
  public void setSupportPriority(boolean support)
  {
    this.isSupportPriority = support;
  }

  /**
   * The finally block removes the task from _running and the index however it ends, freeing its
   * key for reuse.
   */
  protected void realRunRunnable(CmnRunnable runn)
  {
    try
    {
      runn.run();
    }
    finally
    {
      removeRunnable(runn);
    }
  }

  /**
   * Sets a flag that main polls to see that the task has run.
   */
  static class TestRunn extends CmnRunnable
  {
    volatile boolean _finish = false;

    public TestRunn()
    {
    }

    public void run()
    {
      this._finish = true;
    }
  }

  /**
   * Starts 100 threads that each submit one task to a pool of 0 to 5 workers and wait for it to
   * finish, then prints the pool state every 2 s forever.
   */
  public static void main(String[] args)
  {
    final CmnThreadPool pool = new CmnThreadPool("test", 0, 5);
    for (int i = 0; i < 100; i++)
    {
      new Thread()
      {
        public void run()
        {
          TestRunn runn = new TestRunn();
          pool.run(runn);
          while (!runn._finish)
          {
            ToolUtilities.sleep(10);
          }
        };
      }.start();

    }

    while (true)
    {
      System.out.println(pool);
      ToolUtilities.sleep(2000);
    }
  }
}
