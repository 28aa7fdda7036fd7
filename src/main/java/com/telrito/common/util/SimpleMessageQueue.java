package com.telrito.common.util;

import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.util.Application;
import com.telrito.jmxfw.util.SimpleNotificationBuilder;

import java.util.LinkedList;

/**
 * MessageQueue
 * 
 * @param <T>
 */
public class SimpleMessageQueue<T> implements MessageQueue<T> {

    Application app;

    /**
     * 等待队列未满。
     */
    protected class NotFullCondition extends TimedWait {
        private SimpleMessageQueue<T> mq_;

        /**
         * 构造方法
         * 
         * @param mq
         */
        public NotFullCondition(SimpleMessageQueue<T> mq) {
            super(mq);
            this.mq_ = mq;
        }

        @Override
        public boolean condition() {
            // Reads isFull on the queue that is passed in, so the outer queue's state decides the
            // wait.
            return (!mq_.isFull());
        }
    }

    /**
     * 等待队列非空。
     */
    protected class NotEmptyCondition extends TimedWait {
        private SimpleMessageQueue<T> mq_;

        /**
         * 构造方法
         * 
         * @param mq
         */
        public NotEmptyCondition(SimpleMessageQueue<T> mq) {
            super(mq);
            this.mq_ = mq;
        }

        @Override
        public boolean condition() {
            return (!mq_.isEmpty());
        }
    }

    /**
     * 未满等待
     */
    protected NotFullCondition notFullCondition_ = new NotFullCondition(this);

    /**
     * 非空等待
     */
    protected NotEmptyCondition notEmptyCondition_ = new NotEmptyCondition(
            this);

    /**
     * 队列
     */
    protected LinkedList<T> queue = new LinkedList<T>();

    /**
     * Push blocks from 100000 queued items onward. setMaxSize leaves this value unchanged.
     */
    private int size_highmark = 100000;

    private SimpleNotificationBuilder builder = new SimpleNotificationBuilder();

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#peekFirst()
     */
    public synchronized T peekFirst() {
        if (isEmpty())
            return null; // 队列为空
        return queue.get(0);
    }

    /**
     * 判断是否已经塞满
     * 
     * @return 是否已经塞满
     */
    public synchronized boolean isFull() {
        return queue.size() >= size_highmark;
    }

    /**
     * 判断队列是否为空
     * 
     * @return 队列是否为空
     */
    public synchronized boolean isEmpty() {
        return queue.size() <= 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#clear()
     */
    public synchronized void clear() {
        queue.clear();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#getSize()
     */
    public synchronized int getSize() {
        return queue.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#push(java.lang.Object)
     */
    public synchronized void push(T message) {
        try {
            // Waits while holding the queue's monitor. If interrupted, the message is dropped and
            // the method returns with the thread's interrupt status set again.
            notFullCondition_.timedWait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        queue.add(message);

        // Wakes poppers that are waiting on the non-empty condition.
        notEmptyCondition_.broadcast();

    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#pop()
     */
    public synchronized T pop() {
        T obj = null;

        try {
            // On interrupt this returns null with the thread's interrupt status set again, which
            // tells it apart from a queued null message.
            notEmptyCondition_.timedWait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }

        obj = queue.get(0);
        queue.remove(0);
        // Removing an item may free space, so pushers waiting for room are woken.
        notFullCondition_.broadcast();

        return obj;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#setMaxSize(int)
     */
    public synchronized void setMaxSize(int size) {

    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#contains(java.lang.Object)
     */
    public synchronized boolean contains(T o) {
        boolean result = false;

        // Only ApplicationMessage values can match. They are rebuilt through the builder and
        // compared with equals, so any other type gives false.
        if (o instanceof ApplicationMessage) {
            try {
                ApplicationMessage message = builder
                        .build((ApplicationMessage) o);
                result = queue.contains(message);
            } catch (Exception e) {
                // Needs setApplication to have been called first, because the error is logged
                // through app.
                app.log1.error("Message build error ", e);
                result = false;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#remove(java.lang.Object)
     */
    public synchronized void remove(T o) {
        queue.remove(o);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#getMaxSize()
     */
    public synchronized int getMaxSize() {
        return size_highmark;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#setApplication(com.telrito.jmxfw.util.Application)
     */
    public void setApplication(Application app) {
        this.app = app;
        // The builder gets the same application, so contains builds messages in the same context.
        this.builder.setApplication(app);

    }

    /**
     * {@inheritDoc}
     * 
     * @see com.telrito.common.util.MessageQueue#getApplication()
     */
    public Application getApplication() {
        return this.app;
    }

}
