package com.telrito.common.util;

/**
 * thread pool task.
 *
 */
public interface PoolRunnable extends Runnable {
    /**
     * Running task.
     *
     * @return
     * @throws InterruptedException
     */
    boolean run0() throws InterruptedException;

    /**
     * Get the result of the task.
     *
     * @return
     */
    boolean getResult();

    /**
     * task nice.
     *
     * @return
     */
    int getNice();

    /**
     * Pairs with getNice; nothing here limits the range of the value.
     */
    void setNice(int nice);

    String getName();

    void setName(String name);

    /**
     * get object binding this PoolRunnable.
     *
     * @return
     */
    Object getProperties();

    /**
     * store the object bind to this PoolRunnable.
     *
     * @param propertie
     */
    void setProperties(Object propertie);

    /**
     * The last time the task ran, if the task was not run, return 0
     *
     * @return
     */
    long getLastWorkTime();

    /**
     * The name is used as spelled. It has no setter in this interface.
     */
    long getSeralNo();
}
