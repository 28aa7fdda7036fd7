/*
 * Adapts a MapUtil over an LVConcurrentHashMap to the ConcurrentMap interface by forwarding each
 * atomic call to the wrapped map. The getOrGenerate and put variants wrap the caller's generator
 * in an F1 that records its output in a ReturnObject. When the map call returns null, the result
 * is taken from that record. Without a generator, the inherited dfault is used, then a plain get.
 */
package com.telrito.common.util;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1;
import com.telrito.common.util.functions.F1E;
import com.telrito.common.util.functions.F2;
import com.telrito.common.util.functions.F2E;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ConcurrentMapUtil<K, V> extends MapUtil<K, V> implements ConcurrentMap<K, V> {

	/**
	 * Only an LVConcurrentHashMap is accepted, and every method's cast of object to that type
	 * relies on this.
	 */
	public ConcurrentMapUtil(LVConcurrentHashMap<K, V> object) {
		super(object);
	}

	@Override
	public V putIfAbsent(K key, V value) {
		return ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, value);
	}

	@Override
	public boolean remove(Object key, Object value) {
		return ((LVConcurrentHashMap<K, V>) object).remove(key, value);
	}

	@Override
	public V replace(K key, V value) {
		return ((LVConcurrentHashMap<K, V>) object).replace(key, value);
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		return ((LVConcurrentHashMap<K, V>) object).replace(key, oldValue, newValue);
	}

	@Override
	public <E extends Throwable> V getOrGenerate(K key, final F1E<K, V, E> generator) throws E {
		if (generator != null) {
			final ReturnObject<V, E> r = new ReturnObject<>();
			// Any Throwable from the generator is caught inside the F1 and stored in r, and the F1
			// then returns null to the map.
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, new F1<K, V>() {
				@Override
				public V f(K x) {
					try {
						V v = generator.f(x);
						r.setValue(v);
						return v;
					} catch (Throwable e) {
						r.setValue((E) e);
						return null;
					}
				}
			});
			// A non-null result from putIfAbsent is returned as is; otherwise the answer comes
			// from r, which holds the generated value or the caught throwable.
			if (v != null) {
				return v;
			} else {
				return r.getValue();
			}
		} else if (this.dfault != null) {
			// When putIfAbsent returns null, dfault was stored and is returned; otherwise the
			// value already present is returned.
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, this.dfault);
			if (v == null) {
				return this.dfault;
			} else {
				return v;
			}
		} else {
			// With neither a generator nor dfault, this is a plain lookup and inserts nothing.
			return object.get(key);
		}
	}

	@Override
	public V getOrGenerate(K key, final F1<K, V> generator) {
		if (generator != null) {
			final ReturnObject<V, Exception> r = new ReturnObject<V, Exception>();
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, new F1<K, V>() {
				@Override
				public V f(K x) {
					V v = generator.f(x);
					r.setValue(v);
					return v;
				}
			});
			if (v != null) {
				return v;
			} else {
				return r.obj;
			}
		} else if (this.dfault != null) {
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, this.dfault);
			if (v == null) {
				return this.dfault;
			} else {
				return v;
			}
		} else {
			return object.get(key);
		}
	}

	@Override
	public V getOrGenerate(K key) {
		// The generator here is the field inherited from MapUtil, not a parameter; the steps are
		// otherwise the same as the overload above.
		if (generator != null) {
			final ReturnObject<V, Exception> r = new ReturnObject<V, Exception>();
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, new F1<K, V>() {
				@Override
				public V f(K x) {
					V v = generator.f(x);
					r.setValue(v);
					return v;
				}
			});
			if (v != null) {
				return v;
			} else {
				return r.obj;
			}
		} else if (this.dfault != null) {
			V v = ((LVConcurrentHashMap<K, V>) object).putIfAbsent(key, this.dfault);
			if (v == null) {
				return this.dfault;
			} else {
				return v;
			}
		} else {
			return object.get(key);
		}

	}

	@Override
	public <Z> V put(K key,final Z value, final F2<K, Z, V> generator) {

		final ReturnObject<V, Exception> r = new ReturnObject<V, Exception>();
		V v = ((LVConcurrentHashMap<K, V>) object).put(key, new F1<K, V>() {
			@Override
			public V f(K x) {
				V v = generator.f(x, value);
				r.setValue(v);
				return v;
			}
		});
		if (v != null) {
			return v;
		} else {
			return r.obj;
		}

	}
	@Override
	public <Z, E extends Throwable> V put(K key,final Z value, final F2E<K, Z, V, E> generator) throws E {
		final ReturnObject<V, E> r = new ReturnObject<V, E>();

		V v = ((LVConcurrentHashMap<K, V>) object).put(key, new F1<K, V>() {
			@Override
			public V f(K x) {
				try {
					V v = generator.f(x, value);
					r.setValue(v);
					return v;
				} catch (Throwable e) {
					r.setValue((E) e);
					return null;
				}
			}
		});
		// r is read before v is checked, so its getValue() runs even when v is non-null.
		V g = r.getValue();
		if (v != null) {
			return v;
		} else {
			return g;
		}

	}
}
