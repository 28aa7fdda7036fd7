package com.telrito.common.util.concurrent;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import com.telrito.common.util.functions.F1;

/**
 * A ConcurrentHashMap that also takes a null key, whose values can be generated on demand, and
 * where replacing a value by null removes the entry.
 */
public class LVConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = -3180498432431327512L;

	/** Stands for the null key inside the map. */
	private static final Object NULL_KEY = new Object();

	public LVConcurrentHashMap() {
		super();
	}

	public LVConcurrentHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	@SuppressWarnings("unchecked")
	private K mask(Object key) {
		return (K) (key == null ? NULL_KEY : key);
	}

	/** The entries, with the null key given back as null, so that copies and loops see it. */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		Set<Map.Entry<K, V>> entries = super.entrySet();
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				Iterator<Map.Entry<K, V>> it = entries.iterator();
				return new Iterator<Map.Entry<K, V>>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<K, V> next() {
						Map.Entry<K, V> e = it.next();
						return e.getKey() != NULL_KEY ? e : new AbstractMap.SimpleEntry<K, V>(null, e.getValue()) {
							private static final long serialVersionUID = 1L;

							@Override
							public V setValue(V value) {
								return e.setValue(value);
							}
						};
					}

					public void remove() {
						it.remove();
					}
				};
			}

			@Override
			public int size() {
				return entries.size();
			}
		};
	}

	@Override
	public void forEach(BiConsumer<? super K, ? super V> action) {
		super.forEach((k, v) -> action.accept(k == NULL_KEY ? null : k, v));
	}

	/** Puts one by one, so that a null key is taken as here. */
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		m.forEach(this::put);
	}

	@Override
	public V get(Object key) {
		return super.get(mask(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(mask(key));
	}

	@Override
	public V put(K key, V value) {
		return value == null ? super.remove(mask(key)) : super.put(mask(key), value);
	}

	@Override
	public V remove(Object key) {
		return super.remove(mask(key));
	}

	@Override
	public boolean remove(Object key, Object value) {
		return value != null && super.remove(mask(key), value);
	}

	@Override
	public V putIfAbsent(K key, V value) {
		return super.putIfAbsent(mask(key), value);
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		return newValue == null ? super.remove(mask(key), oldValue) : super.replace(mask(key), oldValue, newValue);
	}

	@Override
	public V replace(K key, V value) {
		return super.replace(mask(key), value);
	}

	/**
	 * Puts the generator's value when key has none. Returns the value already there, or null when
	 * this call generated one (a null from the generator puts nothing).
	 */
	public V putIfAbsent(K key, F1<K, V> generator) {
		V old = get(key);
		if (old != null) {
			return old;
		}
		boolean[] generated = { false };
		V v = super.computeIfAbsent(mask(key), k -> {
			generated[0] = true;
			return generator.f(key);
		});
		return generated[0] ? null : v;
	}

	/** Puts the generator's value for key and returns the value it replaced. */
	public V put(K key, F1<K, V> generator) {
		return put(key, generator.f(key));
	}
}
