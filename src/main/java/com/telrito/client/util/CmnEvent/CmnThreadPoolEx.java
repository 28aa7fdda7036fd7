/*
 * Extends the base pool so that a CmnRunnableEx that has not finished after a run gives up its
 * worker thread. Such a task is parked in a polling list and handed to a PollingPool, while plain
 * CmnRunnable tasks run as in the base pool. Parked tasks still count as running: getRunningCount,
 * the running and all-task lists and the running checks include the polling list, so max limits
 * real and parked tasks together. A static cap shared by every instance limits real worker threads
 * separately from max. start, shutdown and setPause pass through to the polling pool, and shutdown
 * also clears the polling list before the base pool shuts down.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * <h1> CmnThreadPool </h1>
 * <h2>Extension for CmnRunnableEx</h2>
 */
public class CmnThreadPoolEx extends CmnThreadPool {
    public static String LOG="Common Thread Pool EX";

    /**
     * Created in the constructor and bound to this pool. realRunRunnable hands it unfinished
     * CmnRunnableEx tasks, and removeRunnable withdraws them from it.
     */
    PollingPool _pollingPool;

    /**
     * Static, so the cap applies to every CmnThreadPoolEx at once. It is volatile so that a change
     * made through setMaxRealThreadCount is seen by other threads without locking.
     */
    volatile static int _maxRealThreadCount=10;

    /**
     * Holds tasks taken off the running list after an unfinished run. It is read and changed only
     * through synchronized methods of this pool, and getRunningCount counts it.
     */
    protected List<CmnRunnable> _pollingData = new ArrayList<>();

    public CmnThreadPoolEx(String name) {
        super(name);
        _pollingPool=new PollingPool(this);
    }

    public CmnThreadPoolEx(String name, int min, int max) {
        this(name);
        setMax(max);
        setMin(min);
    }

    public PollingPool getPollingPool(){
        return _pollingPool;
    }

    @Override
    public synchronized  boolean isRunnableWaitingOrRunning(String sKey){
        if(super.isRunnableWaitingOrRunning(sKey)){
            return true;
        }
        // Falls back to a lookup by key and checks the polling list only when the task is a
        // CmnRunnableEx.
        CmnRunnable runn=getRunnable(sKey);
        if(runn!=null&&runn instanceof CmnRunnableEx){
            return _pollingData.contains(runn);
        }
        return false;
    }

    @Override
    public void shutdown(){
        _pollingPool.shutdown();
        clearPollingCache();
        super.shutdown();
    }

    @Override
    public void start(){
        _pollingPool.start();
        super.start();
    }

    @Override
    public synchronized boolean isRunnableRunning(CmnRunnable runn){
        return _running.contains(runn)||_pollingData.contains(runn);
    }


    @Override
    public synchronized List<CmnRunnable> getAllRunnable(){
        List<CmnRunnable> lstAll=super.getAllRunnable();
        lstAll.addAll(_pollingData);
        return lstAll;
    }

    @Override
    public synchronized List<CmnRunnable> getRunningRunnable(){
        List<CmnRunnable> lstAll=super.getRunningRunnable();
        lstAll.addAll(_pollingData);
        return lstAll;
    }

    @Override
    public synchronized void run(CmnRunnable runn) {
        // The checks run in a fixed order: a paused pool rejects first, then a terminating one,
        // then a key already in the index. A duplicate key is logged with both tasks and rejected
        // with a RuntimeException. The task is then bound to this pool, time-stamped, queued and
        // indexed before tryAddWorker runs.
        if (isPause()) {
            throw new TerminatException("Thread Pool is paused");
        }
        if (isTerminating()) {
            if(ToolUtilities.isDebug()){
                System.err.println("Terminate exception : (ID:" + hashCode() + ")\n===========>" + ToolUtilities.getCurrentStack(1, true, true, true));
            }
            throw new TerminatException();
        }
        if(_mapIndex.containsKey(runn.getKey())){//duplicated runnable with same key
            CmnRunnable orgRunn=_mapIndex.get(runn.getKey());
            String sMsg=getName()+"\n"+runn+"\n==== Existed Runnable ====\n"+orgRunn;
            ToolUtilities.error("CmnThreadPool", "Add duplicated runnable to pool = " + sMsg+"\n==== Stack : ====\n"+ToolUtilities.getCurrentStack());
            throw new RuntimeException(SrvRes.getString("Reject to add duplicate runnable with same key") + " : " + sMsg);
        }
        runn.setPool(this);
        runn.setInpoolTime(System.currentTimeMillis());
        pushWaiting(runn);
        _mapIndex.put(runn.getKey(), runn);
        tryAddWorker();
    }

    @Override
    public synchronized boolean tryAddWorker(){//防止高并发/频繁执行 短暂任务 的动作时，相应资源快速占满系统
        // Refuses once running plus parked tasks reach max minus one, unless nothing is counted.
        // With max 5 and 4 counted, 4 >= 4 blocks a new worker. With 0 counted, this gate never
        // blocks.
        if(getRunningCount()>=getMax()-1&&getRunningCount()>0){
            return false;
        }
        // The second gate is the static real-thread cap, compared with this pool's live threads.
        if(getAliveThreadCount()>=getMaxRealThreadCount()){
            return false;
        }
        return super.tryAddWorker();
    }

    //计算实际上 需要的 worker 数字
    @Override
    public synchronized int getThreadCountGap(){
        // Example: alive 4, max 20, cap 10, running 3 and waiting 12 give min(10 - 3, 12) = 7. The
        // result is -1 when alive threads reach max or nothing waits. It can also be zero or
        // negative when the running count already reaches min(max, cap).
        if(getAliveThreadCount()<getMax()&&getWaitingCount()>0){
            int max=Math.min(getMax(),getMaxRealThreadCount());
            int iDis=Math.min(max-getRunningCount(),getWaitingCount());
            return iDis;
        }
        return -1;
    }

    @Override
    public void batchTryAddWorker(){
        int iDis=getThreadCountGap();
        // Each tryAddWorker call is still gated, so fewer workers than the gap may be added. A gap
        // of zero or less skips the loop.
        while (iDis-->0){
            tryAddWorker();
        }
    }

    @Override
    protected synchronized CmnRunnable popRunnable(long lTimeOut) throws InterruptedException, TimeoutException {
        int iRun = getRunningCount();
        // Returns null without waiting once running plus parked tasks reach max, so parked work
        // also blocks new pops.
        if (iRun >= getMax()) {//超过设置的最大线程总数
            return null;
        }
        CmnRunnable runn = super.popRunnable(lTimeOut);
        return runn;
    }

    @Override
    protected synchronized boolean removeRunningRunnable(CmnRunnable runn){
        return super.removeRunningRunnable(runn);
    }

    @Override
    public synchronized void tryReduceWorker() {
        // During termination every worker is removed and killed, with no min or idle checks.
        if(isTerminating()){
            for (Iterator<ThreadWorker> it = _threads.iterator(); it.hasNext(); ) {
                ThreadWorker worker = it.next();
                //剩余线程进行删除
                it.remove();
                killWorker(worker);
            }
            return;
        }
        // Otherwise the pool shrinks only when the running count exceeds max or it has been idle
        // for the keep-idle time. The loop then stops at min or at one alive worker. It kills only
        // workers whose requireTerminateIDLE returns true.
        if (!(getRunningCount() > getMax() || (getIdleTime() >= getKeepIdleTime()))) {
            return;
        }

            for (Iterator<ThreadWorker> it = _threads.iterator(); it.hasNext(); ) {
                ThreadWorker worker = it.next();
                if (getAliveThreadCount() <= getMin()) {//线程数已经达到最小值
                    return;
                }
                if(getAliveThreadCount()<=1){//must left at least 1 worker alive even if thread pool is pause.
                    return;
                }
                if (worker.requireTerminateIDLE()) {
                    it.remove();
                    killWorker(worker);
                }
            }

    }

    @Override
    public synchronized int getRunningCount() {
        // Adding the polling list makes parked tasks count against max in tryAddWorker,
        // popRunnable and getThreadCountGap.
        return super.getRunningCount()+getPollingCacheCount();
    }

    public int getVirtualAliveThreadCount(){
        // Adds the polling pool's threads to this pool's own threads. tryAddWorker instead
        // compares only getAliveThreadCount with the real cap.
        return super.getAliveThreadCount()+_pollingPool.getAliveThreadCount();
    }

    @Override
    protected void realRunRunnable(CmnRunnable runn){
        // A paused pool drops the task without running it.
        if (isPause()) {//when pause the pool, must remove all runnable from it.
            removeRunnable(runn);
            return;
        }
        if(runn instanceof CmnRunnableEx){
            CmnRunnableEx runnEx=(CmnRunnableEx)runn;
            try {
                // After the run, a terminating pool wins: the task is neither finished nor parked,
                // and only the finally block takes it off the running list.
                runn.run();
                //运行结束后，两种状态，以运行期间 terminate为主
                if(isTerminating()){
                    return;
                }
                if(!checkAndProcessOver(runnEx,null)){//还没运行完成，则继续放到polling
                    // Removing the task from running and adding it to the polling list happen
                    // under one lock, so getRunningCount does not change. The list is updated
                    // before the polling pool receives the task.
                    moveRunning2Polling(runnEx);
                    _pollingPool.addRunnable(runnEx);
                }
            }
            //Exception & Error
            catch (Throwable err) {
                // On any Throwable the task still gets its finish processing with the error. It is
                // then removed whatever that processing returns.
                ToolUtilities.error(LOG, err);
                checkAndProcessOver(runnEx,err);
                removeRunnable(runnEx);
            }
            finally {
                // Runs on every path, including the terminating return. A parked task was already
                // taken off the running list by moveRunning2Polling.
                removeRunningRunnable(runn);
            }
        }else{
            super.realRunRunnable(runn);
        }

    }

    @Override
    public boolean removeRunnable(CmnRunnable runn) {
        if(runn instanceof CmnRunnableEx){
            // The polling pool is told first, outside this pool's lock. The polling list and the
            // base pool's structures are then cleared under the lock.
            _pollingPool.removePollingRunnable((CmnRunnableEx)runn);
        }
        synchronized (this){
            boolean removeRunnable;
            removePollingCache(runn);
            removeRunnable = super.removeRunnable(runn);
            return removeRunnable;
        }

    }

    /**
     * Changes only the two lists; the polling pool itself is not told.
     */
    public synchronized void moveRunning2Polling(CmnRunnable runn){
        removeRunningRunnable(runn);
        _pollingData.add(runn);
    }

    public synchronized int getPollingCacheCount(){
        return _pollingData.size();
    }

    public synchronized boolean removePollingCache(CmnRunnable runn){
        return _pollingData.remove(runn);
    }

    public synchronized void clearPollingCache(){
        _pollingData.clear();
    }

    protected boolean checkAndProcessOver(CmnRunnableEx runn, Throwable error){
        // Returns true only when the task reports that it is over and it has been removed from the
        // pool. Any Throwable, from the task's check or from the removal, is logged as fatal and
        // gives false. On the normal path that false result parks the task for polling.
        try {
            if(!runn.checkAndProcessOver(error)){
                return false;
            }
            removeRunnable(runn);
            return true;
        } catch (Throwable err) {
            ToolUtilities.fatal(LOG,err);
        }
        return false;
    }

    @Override
    public void setPause(boolean pause){
        // Pause is set on the base pool first, then on the polling pool.
        super.setPause(pause);
        _pollingPool.setPause(pause);
    }

    public static int getMaxRealThreadCount() {
        return _maxRealThreadCount;
    }

    /**
     * 设定实际可创建的最大线程数量（也就是，Polling场景下，虚拟最大线程数量要远大于实际允许的volatile线程数量）
     */
    public static void setMaxRealThreadCount(int realThreadCount) {
        // There is no range check: a value of 0 or less makes tryAddWorker refuse new workers in
        // every instance.
        _maxRealThreadCount = realThreadCount;
    }
}
