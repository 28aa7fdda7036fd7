package com.telrito.common.util;

import java.util.Set;
import java.util.TreeSet;

/**
 * 集合锁，按元素加锁和解锁。
 * 
 * @param <T>
 */
public class SetLock<T> {

    /**
     * 集合元素
     */
    Set<T> _element = new TreeSet<T>();

    /**
     * 当被锁定时抛出异常
     * 
     * @param obj
     *            操作元素
     */
    public synchronized void assertUnlock(T obj) {
        // Elements are held in a TreeSet, so T must be Comparable. Equality is by compareTo, and
        // null elements cannot be used.
        if (_element.contains(obj))
            throw new RuntimeException("Is already locked : " + obj);

    }

    /**
     * 判断元素是否处于锁定状态
     * 
     * @param obj
     *            操作元素
     * @return 是否处于锁定状态
     */
    public synchronized boolean isLocked(T obj) {
        return _element.contains(obj);
    }

    /**
     * 尝试锁定
     * 
     * @param obj
     *            操作元素
     * @return 是否成功获得锁定
     */
    public synchronized boolean tryLock(T obj) {
        if (isLocked(obj))
            return false;

        lock(obj);
        return true;
    }

    /**
     * 锁定
     * 
     * @param obj
     *            操作元素
     */
    public synchronized void lock(T obj) {
        // There is no owner tracking: a second lock on the same element throws, even from the same
        // thread, and any caller may unlock.
        assertUnlock(obj);
        _element.add(obj);
    }

    /**
     * 解锁
     * 
     * @param obj
     *            操作元素
     */
    public synchronized void unlock(T obj) {
        // Unlocking an element that is not locked does nothing.
        _element.remove(obj);
    }
}
