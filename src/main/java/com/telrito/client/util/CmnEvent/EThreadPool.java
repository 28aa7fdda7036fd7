/*
 * Runs CmnRunnable tasks on its own Worker threads from a waiting queue keyed by task key,
 * optionally ordered by descending priority. Each worker pops the head of the queue into a running
 * map, runs the task, then removes it from the map. The worker count is adjusted lazily: queueing,
 * removal and task completion call fireAdjustWorkers, which feeds a LazyPool whose handler calls
 * adjustWorkers to add or retire threads against min, max and the task count. A ReentrantLock
 * guards the waiting, running and worker-list changes, and a separate signal monitor wakes
 * sleeping workers when a task is queued. shutdown clears the queue and then flags, interrupts and
 * finally stops workers until none remain.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.client.util.sortMap.SortMap;
import com.telrito.client.util.sortMap.SortPair;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.LvClassLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <h1> 通过优先级排序的 线程池 </h1>
 * 相同key 的任务可以替换掉等待队列当中的任务。
 */
public class EThreadPool {
    volatile String name = "EThreadPool";
    volatile int min = 0;
    volatile int max = 1;
    /**
     * A new String instance, so the monitor is a distinct object that no other code can lock by
     * sharing an interned string.
     */
    Object signal = new String(ToolUtilities.allockUUID());
    /**
     * Keyed by task key, so each key is queued at most once.
     */
    SortMap<String, CmnRunnable> waiting = new SortMap<>();
    /**
     * A ConcurrentHashMap, so getRunning can read its size without taking the lock.
     */
    ConcurrentHashMap<String, CmnRunnable> running = new ConcurrentHashMap<>();
    Vector<Worker> lstWorker = new Vector<Worker>();

    public class Worker extends Thread {
        volatile boolean quit = false;
        /**
         * Starts false and becomes true only after a first task ends. A fresh worker is therefore
         * skipped by adjustWorkers' idle-first retirement pass.
         */
        volatile boolean idle = false;

        public Worker() {
            super(EThreadPool.this.getName() + "_" + ToolUtilities.randomInt(5));
        }
        protected void clearThreadContext() {
            // Called before and after each task so thread resources and the context class loader
            // do not carry from one task to the next. Errors are logged rather than thrown, which
            // keeps the worker loop alive.
            try {
            	LvClassLoader.clearThreadRC();
                Thread.currentThread().setContextClassLoader(null);
            } catch (Throwable err) {
                ToolUtilities.fatal(getClass().getSimpleName(), err);
            }
        }
        public boolean isQuit() {
            return quit;
        }

        public void setQuit(boolean quit) {
            this.quit = quit;
        }
        public synchronized boolean isIdle() {
            return idle;
        }
        protected synchronized void setIdle(boolean idle) {
            this.idle = idle;
        }

        @Override
        public void run() {
            try {
                while (!isQuit()) {
                    // moveFirst2Run puts the task into running in the same locked step as the pop,
                    // so the task is never absent from both maps.
                    CmnRunnable runn = moveFirst2Run();//** 从队列头获取优先级最高的业务 */
                    if (runn == null) {  //** 没有等待运行的业务, 触发线程数调整 避免线程数过多 */
                    	fireAdjustWorkers(false);
                    	synchronized(signal) {
	                        try { //** 然后 等着 等待运行的业务的到来唤醒 */
	                        	// The 10-second limit also lets a worker notice a quit flag set
	                        	// without an interrupt. An interrupt ends the thread only when
	                        	// quit is set; otherwise the loop goes on.
	                        	signal.wait(10000);//最多等待10s
	                        }catch(InterruptedException exp) {//被主动销毁的
	                        	if (isQuit()) return ;
	                        }
                    	}
                    } else {
	                    setIdle(false);
	                    try {  //** 运行 <-- 取出的最高优先级的业务 */
	                        clearThreadContext();
	                        runn.run();
	                    } catch (Throwable err) {
	                        ToolUtilities.error(name, err);
	                    } finally {
	                        // Cleanup, removal from running and the adjustment request happen even
	                        // when the task throws.
	                        clearThreadContext();
	                        removeRunning(runn.getKey());
	                        setIdle(true);
	                        //** 当前runnable 结束 ，看看 当前 线程数 是否过剩 */
	                        fireAdjustWorkers(false);
	                    }
                    }
                }
            } finally {
            	// Also requests an adjustment when the thread leaves its loop.
            	fireAdjustWorkers(false);
            }
        }
    }

    ReentrantLock lock = new ReentrantLock();
    protected void addWaiting(CmnRunnable runn) {
        // The lock is reentrant, so run can call this while already holding it. The notify comes
        // after the unlock and wakes every waiting worker; workers that lose the race for
        // moveFirst2Run get null and wait again.
        lock();
        try {
            waiting.put(runn.getKey(), runn);
        } finally {
            unlock();
        }
        synchronized(signal) {
        	signal.notifyAll();
        }
    }
    protected void insertWaiting(CmnRunnable runn) {
        lock();
        try {
            // Unlike put in addWaiting, insert is what runToHead uses to place the task at the
            // head of the queue.
            waiting.insert(runn.getKey(), runn);
        } finally {
            unlock();
        }
        synchronized(signal) {
        	signal.notifyAll();
        }
    }
    protected CmnRunnable moveFirst2Run() {
        lock();
        try {
            SortPair<String, CmnRunnable> first = waiting.pop();
            if (first == null) return null;
            running.put(first.getKey(), first.getValue());
            return first.getValue();
        } finally {
            unlock();
        }
    }
    protected void lock() {
        lock.lock();
    }
    protected void unlock() {
        lock.unlock();
    }
    public CmnRunnable removeRunnable(String key) {
        CmnRunnable exist = null;
        lock();
        try {
            // Only waiting tasks are affected; a running task with this key stays, and the result
            // is then null.
            exist = waiting.remove(key);
        } finally {
            unlock();
        }
        fireAdjustWorkers(false);
        return exist;
    }
    protected CmnRunnable removeRunning(String key) {
        CmnRunnable exist = null;
        lock();
        try {
            exist = running.remove(key);
        } finally {
            unlock();
        }
        fireAdjustWorkers(false);
        return exist;
    }
    /**
     * 新建一个线程池
     *
     * @param sortPriority 是否在核心队列中 针对 priority 进行排序 （为true的情况下，数值越大，排得越前 ）
     */
    public EThreadPool(String name, int min, int max, boolean sortPriority) {
        setName(name);
        setMin(min);
        setMax(max);
        if (sortPriority) {
            // Both comparisons are negated, so the queue is in the reverse of compareInt order on
            // priority. Null pairs go through compareObject, also negated.
            waiting.setComparator(new Comparator<SortPair<String, CmnRunnable>>() {
                @Override
                public int compare(SortPair<String, CmnRunnable> o1, SortPair<String, CmnRunnable> o2) {
                    if (o1 == null || o2 == null) {
                        return -1 * ToolUtilities.compareObject(o1, o2);
                    }
                    return -1 * ToolUtilities.compareInt(o1.getValue().getPriority(), o2.getValue().getPriority());
                }
            });
        } else {
            waiting.setComparator(null);
        }
    }
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getMin() {
        return min;
    }
    public void setMin(int min) {
        this.min = min;
    }
    public int getMax() {
        return max;
    }
    public void setMax(int max) {
        this.max = max;
    }
    public boolean contains(String key) {
        return getRunnable(key) != null;
    }
    
    public CmnRunnable getRunning(String key) {
        lock();
        try {
            return running.get(key);
        } finally {
            unlock();
        }
    }
    public int getRunning() {
        return running.size();
    }
    public int getWaiting() {
        return waiting.getSize();
    }
    public int getTotalCount() {
        lock();
        try {
            return getRunning() + getWaiting();
        } finally {
            unlock();
        }
    }
    public boolean hasWaitPending() {
        lock();
        try {
            // True when tasks wait but no worker exists, which means the queue is stalled; main
            // reports this as an error.
            return getWaiting() > 0 && getWorkCount() <= 0;
        } finally {
            unlock();
        }
    }
    public boolean isAlive() {
        return getTotalCount() > 0;
    }
    public CmnRunnable getRunnable(String key) {
        lock();
        try {
            CmnRunnable runn = running.get(key);
            if (runn != null) {
                return runn;
            }
            return waiting.get(key);
        } finally {
            unlock();
        }
    }
    public int getWaitPosition(String key) {
        lock();
        try {
            return waiting.getIndex(key);
        } finally {
            unlock();
        }
    }
    public List<CmnRunnable> removeFromRunnable(String key) {
        lock();
        try {
            int pos = waiting.getIndex(key);
            // A negative index from getIndex means the key is not waiting, and the method then
            // returns null.
            if (pos < 0) return null;
            return waiting.removeFrom(pos);
        } finally {
            unlock();
        }
    }
    
    ReentrantLock lockWorker = new ReentrantLock();
    /** 调整线程数目， 返回值 大于0 表示添加了多少个线程 */
    public int adjustWorkers() {
        // Decides a signed gap, dis, where positive means retire workers and negative means add
        // them. Examples: workers 6, max 4 gives dis 2. Workers 3, total 1, min 1 gives 3 - max(1,
        // 1) = 2. Workers 0, min 2 gives -2. Workers 2, max 5, 7 waiting and 9 tasks in all gives
        // -min(3, 7) = -3. The return value -dis is the number of threads added, and is negative
        // when threads are retired.
        lock();
        try {
	        int wait = getWaiting();  //** 没有运行的 任务数目 */
	        int wks = lstWorker.size();  //** 当前线程池中的线程数目 */
	        int min = getMin(), max = getMax();
	        int total = getTotalCount();  //** 全部任务数（运行中+等待中） */
	        int dis = 0;
	        
	        //** 如果线程数目过多 */
	        if (wks > max) {
	            dis = wks - max; //** 多余的个数 */
	        } else if (wks > total && wks > getMin()) {
	            dis = wks - Math.max(total,getMin());
	        } //如果最小值大于 worker数目
	        else if (wks < min) { //** 如果线程数目过少 */
	            dis = -1 * (min - wks);//** 需要增加的个数 */
	        } else {
	            if (wait > 0 && wks < max) {
	                dis = -1 * Math.min(max - wks, wait);
	            } //** 考虑任务数目 增加的个数 */
	        }
	        if (dis > 0) {
	            // Idle workers are retired first, then any worker, even a busy one. A retired
	            // worker is only flagged and unlisted: a busy one finishes its current task, and a
	            // sleeping one sees the flag within its 10-second wait.
	            for (Iterator<Worker> it = lstWorker.iterator(); it.hasNext(); ) {  //** dis > 0 多了 */
	                Worker wk = it.next();
	                if (wk.isIdle()) {  //** 扫描空闲的 */
	                    wk.setQuit(true);  //没有任务，删掉
	                    it.remove();
	                    if (--dis <= 0) break;
	                }
	            }
	            if (dis > 0) {
	                for (Iterator<Worker> it = lstWorker.iterator(); it.hasNext(); ) {  //** dis > 0 多了 */
	                    Worker wk = it.next();
	                    wk.setQuit(true);  //强制删掉
	                    it.remove();
	                    if (--dis <= 0) break;
	                }
	            }
	        } else if (dis < 0) {//** 少了 */
	            for (int i = 0, inc = -1 * dis; i < inc; i++) {
	                Worker wk = createNewWorker();
	                lstWorker.add(wk);
	                wk.start();
	            }
	        }
	        return -1 * dis;
        }finally {
        	unlock();
        }
    }
    /**
     * Subclasses can override this to supply their own Worker.
     */
    public Worker createNewWorker(){
        return new Worker();
    }
    private void tryReduceWorker() {
        int wks = lstWorker.size();  //** 当前线程池中的线程数目 */
        int max = getMax();
        int total = getTotalCount();  //** 全部任务数（运行中+等待中） */
        int dis = 0;
        //** 如果线程数目过多 */
        if (wks > max) {
            dis = wks - max; //** 多余的个数 */
        } else if (wks > total && wks > getMin()) {
            dis = wks - Math.max(total,getMin());
        }
        if (dis > 0) {
            for (Iterator<Worker> it = lstWorker.iterator(); it.hasNext(); ) {  //** dis > 0 多了 */
                Worker wk = it.next();
                if (wk.isIdle()) {  //** 扫描空闲的 */
                    wk.setQuit(true);  //没有任务，删掉
                    it.remove();
                    if (dis-- <= 0) break;
                }
            }
            if (dis > 0) {
                for (Iterator<Worker> it = lstWorker.iterator(); it.hasNext(); ) {  //** dis > 0 多了 */
                    Worker wk = it.next();
                    wk.setQuit(true);  //强制删掉
                    it.remove();
                    if (dis-- <= 0) break;
                }
            }
        }
    }
    public int getWorkCount() {
        // Counts listed workers. Retired threads that are still finishing are already off the
        // list.
        lock();
        try {
            return lstWorker.size();
        } finally {
            unlock();
        }
    }
    public List<Worker> getWorkerSnapshot() {
        lock();
        try {
            // A copy, so shutdown can iterate it while _forceRemoveWorker changes the list.
            return new LinkedList<Worker>(lstWorker);
        } finally {
            unlock();
        }
    }
    protected boolean _forceRemoveWorker(Worker wk) {
        lock();
        try {
            return lstWorker.remove(wk);
        } finally {
            unlock();
        }
    }
    final static Boolean EXP_ADD=true;
    final static Boolean EXP_NONE=null;
    /**
     * handle ignores the contents of its batch and calls adjustWorkers once for each call it
     * receives.
     */
    protected LazyPool<Boolean> _lazyAdjustWorker=new LazyPool<Boolean>("Lazy adjust EThreadPool worker",10) {
        @Override
        public void handle(List<Boolean> objects) {
            adjustWorkers();
        }
    };
    /** 触发调整线程数 请求 */
    public void fireAdjustWorkers(boolean expectAddThread){
        // Does nothing after shutdown begins, so no adjustment, which could start new workers to
        // meet min, is queued while the pool is being torn down.
        if(!_shutdown) _lazyAdjustWorker.add(expectAddThread?EXP_ADD:EXP_NONE);
    }
    
    public boolean tryRun(CmnRunnable runn){
    	return run(runn);
    }
    
    public boolean run(CmnRunnable runn){
    	return run(runn,false);
    }
    /**
     * Returns false when the key is already running, or already waiting and
     * replaceDuplicateWaiting is false. It throws once shutdown has begun.
     */
    public boolean run(CmnRunnable runn, boolean replaceDuplicateWaiting) {
        assertNotShutdown();
        boolean ok = false;
        lock();
        try {
            // getRunnable checks running first, so a running key is refused even when replacement
            // is requested. A waiting key is swapped in place with removeAndPut. The refusal
            // returns before fireAdjustWorkers is called.
            CmnRunnable exist = getRunnable(runn.getKey());
            if (exist != null) {
               	if(!replaceDuplicateWaiting || running.containsKey(runn.getKey())) return false;
               	waiting.removeAndPut(runn.getKey(),runn);
            }else {
            	addWaiting(runn);
            }
            ok = true;
        } finally {
            unlock();
        }
        fireAdjustWorkers(true);
        return ok;
    }
    
    public boolean runToHead(CmnRunnable runn){
    	return runToHead(runn,false);
    }
    
    /** 运行当前任务 插入到队列头 */
    public boolean runToHead(CmnRunnable runn, boolean replaceDuplicateWaiting) {
        assertNotShutdown();
        boolean ok = false;
        lock();
        try {
            CmnRunnable exist = getRunnable(runn.getKey());
            if (exist != null) {
               	if(!replaceDuplicateWaiting || running.containsKey(runn.getKey())) return false;
               	// Same rules as run, but a new or replacing task goes to the head of the queue.
               	waiting.removeAndInsert(runn.getKey(),runn);;
            }else {
            	insertWaiting(runn);
            }
            ok = true;
        } finally {
            unlock();
        }
        fireAdjustWorkers(true);
        return ok;
    }
    
    /**
     * Set once by shutdown and never reset.
     */
    protected volatile boolean _shutdown=false;
    public boolean isShutdown() {
        return _shutdown;
    }
    public void assertNotShutdown() {
        if(_shutdown){
            throw new RuntimeException("Thread pool is processing shutdown");
        }
    }
    public void clearWaiting(){
        lock();
        try{
            waiting.clear();
        }finally {
            unlock();
        }
    }
    public void shutdown(){  
        // The flag is set first, so run and runToHead throw and fireAdjustWorkers does nothing.
        // The queue is then cleared so workers find no new task.
        _shutdown=true;
        lock();
        try{
            waiting.clear();
        }finally {
            unlock();
        }
        long startTime=System.currentTimeMillis();
        // Because adjustments are disabled, workers leave the list here only through
        // _forceRemoveWorker once their thread has died. The loop polls every 100 ms, interrupting
        // live workers for the first 5000 ms and calling Thread.stop after that.
        while(getRunning()>0||getWorkCount()>0) {
            boolean stop=System.currentTimeMillis()-startTime>5000;
            for(Worker wk:getWorkerSnapshot()){
                if(!wk.isAlive()){
                    _forceRemoveWorker(wk);
                    continue;
                }
                wk.setQuit(true);
                if(stop){
                    wk.stop();
                }else{
                    wk.interrupt();
                }
            }
            ToolUtilities.sleep_IgnoreInterrupt(100);
        }
        // The lazy adjuster is shut down last, after every worker has gone.
        _lazyAdjustWorker.shutdown();
    }
    @Override
    public String toString(){
        return getName()+" : running = "+getRunning()+", waiting="+getWaiting()+", workers="+getWorkCount()+", Lazy="+_lazyAdjustWorker;
    }
    public synchronized ArrayList<CmnRunnable> getWaitingRunnable() {
        // Copies the values in queue order, which is the order workers will pop them.
        ArrayList<CmnRunnable> lstAll = new ArrayList<CmnRunnable>();
        List<SortPair<String,CmnRunnable>> lst=waiting.getAll();
        for(SortPair<String,CmnRunnable> p:lst){
            lstAll.add(p.getValue());
        }
        return lstAll;
    }
    public synchronized List<CmnRunnable> getRunningRunnable() {
        List<CmnRunnable> lstAll = new ArrayList<CmnRunnable>();
        lstAll.addAll(running.values());
        return lstAll;
    }
    public static void main(String[] args){
        // A demo loop: whenever the pool is empty it queues 1000 tasks with random priorities
        // clamped to the allowed range, then once a second prints the queue or a stall error.
        EThreadPool pool=new EThreadPool("Test",0,6,true);
        while (true) {
            if (pool.getTotalCount() > 0) {
            } else {
                for (int i = 0; i < 1000; i++) {
                    CmnRunnable t = new CmnRunnable("Runn_" + i) {
                        @Override
                        public void run() {
                            long rdm = ToolUtilities.randomInt(2);
                            System.out.println("run : " + getKey() + " ---- , (" + getPriority() + ")");
                            for (long j = 0; j < rdm; j++) {
                                ToolUtilities.sleep(10);
                            }
                            System.out.println("--- [QUIT] --- : " + getKey());
                        }
                    };
                    int p = (int)ToolUtilities.randomInt(2);
                    p = Math.max(CmnRunnable.PRIORITY_MIN, p);
                    p = Math.min(CmnRunnable.PRIORITY_MAX, p);
                    t.setPriority(p);
                    pool.run(t);
                }
            }
            if(pool.hasWaitPending()){
                System.err.println("ERROR : "+pool);
            } else{
                System.out.println(ToolUtilities.logString(pool.getWaitingRunnable(),false));
                System.out.println("======= LOOP ========== : " + pool);
            }
            ToolUtilities.sleep(1000);
        }
    }
}
