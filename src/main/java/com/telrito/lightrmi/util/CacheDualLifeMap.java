/*
 * Keeps a two-way cache: a TreeMap finds entries by key and a HashMap finds the same entry objects
 * by value identity, wrapped in Node. Each put, lookup and removal updates both maps together and
 * then calls clearLifeUpTime, which at most once per schedule period drops timed-out entries from
 * both maps. Entries expire relative to their last access, and lookups through getKey or getValue
 * refresh that time.
 */
package com.telrito.lightrmi.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * 双向缓存实现，轻量级基础实现。缓存生命周期，可带有过期时间设定
 */
public class CacheDualLifeMap<K extends Comparable<K>, V> {
    private final Map<K, AccessObjectEntry<K, V>> instanceToObject = new TreeMap<K, AccessObjectEntry<K, V>>();
    /**
     * Reverse index keyed by object identity, so two equal but distinct value objects are separate
     * keys here.
     */
    private final Map<Node<V>, AccessObjectEntry<K, V>> object2Instance = new HashMap<Node<V>, AccessObjectEntry<K, V>>();

    protected static class Node<V> {
        final V value;

        Node(V value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof Node) {
                return value == ((Node) obj).value;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // 按对象身份计算，与equals中的引用比较保持一致
            return System.identityHashCode(value) & 0x7FFFFFFF;
        }
    }

    /**
     * 保存缓存
     *
     * @return 返回上一个放入缓存对应的值,无则放回null
     */
    public V put(K key, V value) {
        // A lifetime of 0 makes the entry never expire.
        return put(key, value, 0);
    }

    /**
     * 保存缓存
     *
     * @param lifeTime 失效时间(毫秒单位，使用最后一次访问时间作为起始点计算)
     * @return 返回上一个放入缓存对应的值,无则放回null
     */
    public V put(K key, V value, long lifeTime) {
        // A null key or value stores nothing; the call still gives the sweep its chance and
        // returns null.
        if (key == null || value == null) {
            clearLifeUpTime();
            return null;
        }
        V lastValue = null;
        AccessObjectEntry<K, V> obj = instanceToObject.get(key);
        // An existing entry is reused: its old value is unlinked from the reverse index before the
        // new one is set, and it keeps the lifetime it was created with.
        if (obj != null) {
            lastValue = obj.getValue();
            object2Instance.remove(new Node(lastValue));
            obj.setValue(value);
        } else {
            obj = new AccessObjectEntry<K, V>(key, value, lifeTime);
        }
        instanceToObject.put(key, obj);
        // If the same value object is already held under another key, this overwrites its reverse
        // link so it now points at this key.
        object2Instance.put(new Node(value), obj);

        clearLifeUpTime();
        return lastValue;
    }

    /**
     * 根据key获取值
     */
    public V getValue(K key) {
        AccessObjectEntry<K, V> obj = instanceToObject.get(key);
        V value = null;
        if (obj != null) {
            value = obj.getValue();
        }
        clearLifeUpTime();
        return value;
    }

    /**
     * 反向获取Key
     */
    public K getKey(V value) {
        K key = null;
        AccessObjectEntry<K, V> obj = object2Instance.get(new Node(value));
        if (obj != null) {
            key = obj.getKey();
        }
        clearLifeUpTime();
        return key;
    }

    /**
     * 反向获取Key并且移除
     */
    public K removeValue(V value) {
        K key = null;
        AccessObjectEntry<K, V> obj = object2Instance.remove(new Node(value));
        if (obj != null) {
            key = obj.getKey();
            instanceToObject.remove(key);
        }
        clearLifeUpTime();
        return key;
    }

    public void clear() {
        instanceToObject.clear();
        object2Instance.clear();
    }

    /**
     * Returns the live TreeMap, not a copy; changes made through it are not mirrored in the
     * reverse index.
     */
    public Map<K, AccessObjectEntry<K, V>> getInstanceToObjectMap() {
        clearLifeUpTime();
        return instanceToObject;
    }

    public V remove(K key) {
        V value = null;
        AccessObjectEntry<K, V> obj = instanceToObject.remove(key);
        if (obj != null) {
            value = obj.getValue();
            object2Instance.remove(new Node(value));
        }
        clearLifeUpTime();
        return value;
    }


    long latestCleanTime = 0;
    long sheduleTime = TimeUnit.MINUTES.toMillis(10);
    long defaultCleanTime = TimeUnit.HOURS.toMillis(2);

    // 设定清理任务执行周期
    public void setSheduleTime(TimeUnit tu, long time) {
        sheduleTime = tu.toMillis(time);
    }

    // 设置默认生命周期
    public void setDefaultCleanTimeTime(TimeUnit tu, long time) {
        defaultCleanTime = tu.toMillis(time);
    }

    // 根据计时器情况检查并清除过期生命周期对象
    public void clearLifeUpTime() {
        long cleanTime = System.currentTimeMillis();
        // latestCleanTime starts at 0, so the first call sweeps; with the default 10 minutes, a
        // call 5 minutes after the last sweep returns at once.
        if (cleanTime - latestCleanTime < sheduleTime) {
            return;
        } else {
            Iterator<AccessObjectEntry<K, V>> itIns = instanceToObject.values().iterator();
            AccessObjectEntry<K, V> value;

            while (itIns.hasNext()) {
                value = itIns.next();
                if (value.isTimeout(cleanTime)) {
                    itIns.remove();
                    // 删除key-value
                    object2Instance.remove(new Node(value.getValue()));
                }
            }
            this.latestCleanTime = cleanTime;
        }
    }

}
