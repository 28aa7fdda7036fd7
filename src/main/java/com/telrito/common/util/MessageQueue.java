package com.telrito.common.util;

import com.telrito.jmxfw.util.Application;

/**
 * The contract fixes blocking only for push; what pop and peekFirst return on an empty queue is up
 * to each implementation.
 */
public interface MessageQueue<T> {
    /**
     * 放入消息
     *
     * @param message
     */
    public void push(T message);

    /**
     * 出队列
     */
    public T pop();

    /**
     * 对列最大容量,若已达到最大容量,添加数据时会出现阻塞
     *
     * @param size 容量
     */
    public void setMaxSize(int size);

    /**
     * 获取容量
     *
     * @return 容量
     */
    public int getMaxSize();

    /**
     * 是否包含
     *
     * @param message
     * @return
     */
    public boolean contains(T message);

    /**
     * 移除消息
     *
     * @param message
     */
    public void remove(T message);

    /**
     * 获取消息数量
     *
     * @return
     */
    public int getSize();

    /**
     * 清空所有消息
     */
    public void clear();

    /**
     * 获取队列的头元素
     *
     * @return
     */
    public T peekFirst();

    public Application getApplication();

    public void setApplication(Application application);


}
