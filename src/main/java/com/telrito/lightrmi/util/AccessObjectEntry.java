/*
 * Holds one cached key-value pair with a sliding expiry: reading the key or value, or replacing
 * the value, resets the last-access time that isTimeout measures the lifetime against.
 */
package com.telrito.lightrmi.util;

import java.util.Map;

// 缓存
class AccessObjectEntry<K, V> implements Map.Entry<K, V> {
    private long lasterAccessTime;
    private long lifeTime;
    private K key;
    private V value;

    AccessObjectEntry(K key, V value, long lifeTime) {
        this.lifeTime = lifeTime;
        this.key = key;
        this.value = value;
        setLasterAccessTime();
    }

    private void setLasterAccessTime() {
        lasterAccessTime = System.currentTimeMillis();
    }

    @Override
    public V setValue(V value) {
        V ret = this.value;
        this.value = value;
        setLasterAccessTime();
        return ret;
    }

    // 是否已经超时失效
    public boolean isTimeout(long time) {
        if (lifeTime <= 0) {
            return false;
        } else {
            // Example: lifeTime 1000, last access at 5000, time 6000 gives 6000 - 5000 = 1000 >=
            // 1000, so the entry has expired; a lifeTime of zero or less never expires.
            return time - lasterAccessTime >= lifeTime;
        }
    }

    @Override
    public K getKey() {
        setLasterAccessTime();
        return key;
    }

    @Override
    public V getValue() {
        setLasterAccessTime();
        return value;
    }

}
