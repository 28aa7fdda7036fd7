/*
 * Adapts a plain Runnable to AbsPoolRunnable: run0 calls the wrapped work once and reports true,
 * and any exception from the work propagates. Instances built without a name are named
 * "SimplePoolRunnable_" plus a number from a shared counter.
 */
package com.telrito.common.util;

/**
 * 区别于JDK的线程池运行类
 */
public class SimplePoolRunnable extends AbsPoolRunnable {

    /**
     * 要执行的线程
     */
    volatile Runnable work = null;

    /**
     * 名称序号
     */
    static long id = 0;

    final static long MAX_ID = Long.MAX_VALUE - 2;

    /**
     * Static and synchronized, so concurrent constructors never get the same number; once the
     * counter passes MAX_ID it restarts at 0, so numbering runs 1, 2, …, MAX_ID, 0, 1.
     */
    static synchronized protected long generateID() {
        id++;
        if (id > MAX_ID)
            id = 0;

        return id;
    }

    /**
     * 构造方法
     * 
     * @param runnable
     */
    public SimplePoolRunnable(Runnable runnable) {
        super("SimplePoolRunnable_" + generateID());
        this.work = runnable;
    }

    /**
     * 构造方法
     * 
     * @param runnable
     * @param name
     */
    public SimplePoolRunnable(Runnable runnable, String name) {
        super(name);
        this.work = runnable;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.AbsPoolRunnable#run0()
     */
    @Override
    public boolean run0() throws InterruptedException {
        this.work.run();
        return true;
    }

    /**
     * 获取原始的runnable
     * 
     * @return
     */
    public Runnable getOriginalRunnable() {
        return this.work;
    }
}
