/*
 * Lazily computes and caches one value per Class, with subclasses producing the value in
 * computeValue. Each class gets its own cell holding the value through a SoftReference, so the
 * garbage collector may drop it and the next get recomputes it.
 */
package com.telrito.lightrmi.handler;

import com.telrito.common.util.ConcurrentMapUtil;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public abstract class WeakClassHashMap<V> {
    private ConcurrentMapUtil<Class<?>, ValueCell<V>> internalMap
            = new ConcurrentMapUtil<Class<?>, ValueCell<V>>(new LVConcurrentHashMap<Class<?>, ValueCell<V>>());

    protected WeakClassHashMap() {
    }

    public V get(Class<?> remoteClass) {
        ValueCell<V> valueCell = internalMap.getOrGenerate(remoteClass,
                new F1<Class<?>, ValueCell<V>>() {
                    @Override
                    public ValueCell<V> f(Class<?> x) {
                        return new ValueCell<>();
                    }
                });

        // Locking the cell makes concurrent callers for the same class wait for one computation
        // instead of each running computeValue, while other classes proceed in parallel.
        synchronized (valueCell) {
            V value = null;
            if (valueCell.ref != null) {
                value = valueCell.ref.get();
            }
            if (value == null) {
                value = computeValue(remoteClass);
                valueCell.ref = new SoftReference<>(value);
            }
            return value;
        }
    }

    protected abstract V computeValue(Class<?> remoteClass);

    private static class ValueCell<T> {
        Reference<T> ref = null;
    }

}
