/*
 * Wraps a map in MapUtil and overrides five compound operations so that each one runs while
 * holding the monitor of the wrapped map object. Because the lock is the map itself, code
 * elsewhere that synchronizes on that same map is excluded from these calls too. Only these
 * overrides take the lock here.
 */
package com.telrito.common.util;

import java.util.Map;

/**
 * 本类是对java map方法的增强.<br>
 * 以下方法以 synchronized 在被包装的map上做了同步处理，多线程操作时可使用本类 <br>
 */
public class SynchronizedMapUtil<K,V> extends MapUtil<K,V> {

	public SynchronizedMapUtil(Map<K, V> object) {
		super(object);
	}

	
	/* (non-Javadoc)
	 * @see com.telrito.common.util.MapUtil#getOrDefault(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V getOrDefault(Object key, V defaultValue) {
        // The inherited check-then-act step runs entirely inside this block, so another thread
        // locking the map can't change it between the read and the write.
        synchronized (object) {
			return super.getOrDefault(key, defaultValue);
		}
	}

	/* (non-Javadoc)
	 * @see com.telrito.common.util.MapUtil#putIfAbsent(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V putIfAbsent(K key, V value) {
        synchronized (object) {
			return super.putIfAbsent(key, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.telrito.common.util.MapUtil#remove(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean remove(Object key, Object value) {
        synchronized (object) {
			return super.remove(key, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.telrito.common.util.MapUtil#replace(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean replace(K key, V oldValue, V newValue) {
        synchronized (object) {
			return super.replace(key, oldValue, newValue);
		}
	}

	/* (non-Javadoc)
	 * @see com.telrito.common.util.MapUtil#replace(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V replace(K key, V value) {
        synchronized (object) {
			return super.replace(key, value);
		}
	}

}
