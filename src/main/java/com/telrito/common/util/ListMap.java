/*
 * Bounded map of named values that evicts the oldest-added keys. _lstName records key order with
 * the most recently added key last, and _mapCache holds the values. add, remove and eviction keep
 * the two in step while holding the instance lock.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 自动处理过期的缓存
 */
public class ListMap<T> {

    int _size = 20;
    List<String> _lstName = new ArrayList<String>();
    Map<String, T> _mapCache = new TreeMap<String, T>();

    public ListMap() {

    }

    public ListMap(int maxSize) {
        this.setMaxSize(maxSize);
    }

    public synchronized void add(String fullClass, T rs) {
        assert (fullClass != null);
        ///更新排序
        if (_lstName.contains(fullClass)) {
            _lstName.remove(fullClass);
        }
        _lstName.add(fullClass);

        _mapCache.put(fullClass, rs);

        clearExpired();
    }

    public synchronized boolean remove(String fullClass) {
        assert (fullClass != null);

        T exist = _mapCache.remove(fullClass);
        ///更新排序
        _lstName.remove(fullClass);
        return exist != null;
    }

    /**
     * 清除过期的对象
     */
    protected synchronized void clearExpired() {
        //已过期的对象
        while (!_lstName.isEmpty() && _lstName.size() >= _size) {
            remove(_lstName.get(0));
        }

    }

    /**
     * 清空所有
     */
    public synchronized void clearAll() {
        _lstName.clear();
        _mapCache.clear();

    }

    public synchronized T get(String key) {
        return _mapCache.get(key);
    }

    public synchronized Map<String, T> getAll() {
        // Returns a copy, so changes to the returned map do not reach the cache.
        return new TreeMap<String, T>(_mapCache);
    }

    public synchronized List<String> getKeyList() {
        return new ArrayList<String>(_lstName);
    }

    public synchronized int size() {
        return _mapCache.size();
    }


    public synchronized void setMaxSize(int size) {
        _size = size;
        clearExpired();
    }

    public synchronized int getMaxSize() {
        return _size;
    }
}
