package com.telrito.common.util.concurrent;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread-safe linked hash map: in insertion order, or in access order (least recently used
 * first) when built with true. Subclasses evict by overriding removeEldestEntry, which is asked
 * after each insert. The views are snapshots, eldest first.
 */
public class LVConcurrentLinkedHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V>, Serializable {
	private static final long serialVersionUID = -6857293744536282813L;

	private final ReentrantLock lock = new ReentrantLock();
	private final LinkedHashMap<K, V> map;

	public LVConcurrentLinkedHashMap() {
		this(false);
	}

	public LVConcurrentLinkedHashMap(boolean accessOrder) {
		map = new LinkedHashMap<K, V>(16, 0.75f, accessOrder) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return LVConcurrentLinkedHashMap.this.removeEldestEntry(eldest);
			}
		};
	}

	/** Whether the eldest entry goes after an insert; never, unless a subclass says so. */
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return false;
	}

	/** The number of entries, for removeEldestEntry (which runs under the map's lock). */
	public int getHashNodesize() {
		return map.size();
	}

	/** Drops the eldest entries for as long as removeEldestEntry asks for it. */
	public void adjustToLimitSize() {
		lock.lock();
		try {
			Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
			while (it.hasNext() && removeEldestEntry(it.next())) {
				it.remove();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V get(Object key) {
		lock.lock();
		try {
			return map.get(key);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean containsKey(Object key) {
		lock.lock();
		try {
			return map.containsKey(key);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V put(K key, V value) {
		lock.lock();
		try {
			return map.put(key, value);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V remove(Object key) {
		lock.lock();
		try {
			return map.remove(key);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int size() {
		lock.lock();
		try {
			return map.size();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void clear() {
		lock.lock();
		try {
			map.clear();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V putIfAbsent(K key, V value) {
		lock.lock();
		try {
			return map.putIfAbsent(key, value);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean remove(Object key, Object value) {
		lock.lock();
		try {
			return map.remove(key, value);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		lock.lock();
		try {
			return map.replace(key, oldValue, newValue);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V replace(K key, V value) {
		lock.lock();
		try {
			return map.replace(key, value);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		lock.lock();
		try {
			Set<Map.Entry<K, V>> set = new LinkedHashSet<>();
			for (Map.Entry<K, V> e : map.entrySet()) {
				set.add(new AbstractMap.SimpleImmutableEntry<>(e));
			}
			return set;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Set<K> keySet() {
		lock.lock();
		try {
			return new LinkedHashSet<>(map.keySet());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Collection<V> values() {
		lock.lock();
		try {
			return new ArrayList<>(map.values());
		} finally {
			lock.unlock();
		}
	}

	public Set<Map.Entry<K, V>> LRUEntrySet() {
		return entrySet();
	}

	public Set<K> LRUKeySet() {
		return keySet();
	}

	public Collection<V> LRUValues() {
		return values();
	}
}
