/*
 * A bounded FIFO hand-off between threads: put blocks while maxCount items are queued and get
 * blocks while the list is empty. Both wait on the instance monitor and notify all waiters after
 * changing the list.
 */
package com.telrito.common.util;

import java.util.LinkedList;
import java.util.List;

/**
 *  通道，初始化时指定通道大小，当存储已满时，会自动等待，直到有空间可以存储
 */
public class Channel<T> {


    /**
     * 默认通道(管道)只有1000
     */
    private int maxCount = 1_000;

    private List<T> items;

    public Channel() {
        items = new LinkedList<>();
    }

    public Channel(int maxCount) {
        this.maxCount = maxCount;

        items = new LinkedList<>();
    }

    public synchronized void put(T event)
            throws InterruptedException {
        // A loop rather than an if, because notifyAll also wakes other producers, which must
        // recheck.
        while (items.size() == maxCount) {
            wait();
        }
        items.add(event);
        notifyAll();
    }

    public synchronized T get()
            throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        T event = items.remove(0);
        notifyAll();
        return event;
    }
}
