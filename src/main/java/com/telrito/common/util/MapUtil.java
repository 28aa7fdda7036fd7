/*
 * Map wrapper that forwards Map calls to the map given to the constructor and adds typed readers,
 * numeric puts and get-or-create lookups. Missing keys can be filled by a generator function or by
 * a default value, both set through chaining setters. When a generator is present, it wins over
 * the default. The Map default methods are rewritten here as separate get, put and remove steps on
 * the wrapped map.
 */
package com.telrito.common.util;

import com.telrito.common.util.functions.F1;
import com.telrito.common.util.functions.F1E;
import com.telrito.common.util.functions.F2;
import com.telrito.common.util.functions.F2E;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MapUtil<K, V> extends VanillaUtil<Map<K, V>> implements Map<K, V> {

    public MapUtil(Map<K, V> object) {
        super(object);
    }

    public MapUtil<K, V> dfault(V dflt) {
        dfault = dflt;
        return this;
    }
    public MapUtil<K, V> generator(F1<K, V> gen) {
        generator = gen;
        return this;
    }

    protected F1<K, V> generator;
    protected V dfault;

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
     * uses the result, not here.
     */
    public <R> R get(String key, Class<R> type) {
        return (R) get(key);
    }

    /**
     * dflt is returned only when the key is missing or mapped to null.
     */
    public <R> R get(String key, R dflt) {
        Object t = get(key);
        if (t == null) return dflt;
        return (R) t;
    }

    /**
     * Converts by type: null gives 0, numbers are truncated, strings are parsed and throw
     * NumberFormatException if malformed, and any other object yields its hashCode.
     */
    public int i(String key) {
        Object elem = get(key);
        if (elem == null) {
            return 0;
        } else if ((elem instanceof Number)) {
            return ((Number) elem).intValue();
        } else if ((elem instanceof String)) {
            return Integer.parseInt((String) elem);
        }
        return elem.hashCode();
    }

    public long l(String key) {
        Object elem = get(key);
        if (elem == null) {
            return 0L;
        } else if ((elem instanceof Number)) {
            return ((Number) elem).longValue();
        } else if ((elem instanceof String)) {
            return Long.parseLong((String) elem);
        }
        return (long) elem.hashCode();
    }

    public String s(String key) {
        Object elem = get(key);
        if (elem == null) return null;
        return elem.toString();
    }

    public double d(String key) {
        Object elem = get(key);
        if (elem == null) {
            return 0D;
        } else if ((elem instanceof Number)) {
            return ((Number) elem).doubleValue();
        } else if ((elem instanceof String)) {
            return Double.parseDouble((String) elem);
        }
        return elem.hashCode();
    }

    /**
     * Boxes the primitive and casts it to V unchecked, so the map holds an Integer whatever V is.
     */
    public void put(K key, int value) {
        put(key,(V)Integer.valueOf(value));
    }

    public void put(K key, double value) {
        put(key,(V)Double.valueOf(value));
    }

    @Override
    public void clear() {
        object.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return object.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return object.containsValue(value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return object.entrySet();
    }

    @Override
    public boolean isEmpty() {
        return object.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return object.keySet();
    }

    @Override
    public V put(K key, V value) {
        return object.put(key,value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        object.putAll(t);
    }

    @Override
    public V remove(Object key) {
        return object.remove(key);
    }

    @Override
    public int size() {
        return object.size();
    }

    @Override
    public Collection<V> values() {
        return object.values();
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {

        V v;
        // A key mapped to null also yields defaultValue.
        return (((v = object.get(key)) == null)
                ? defaultValue
                : v);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        // Null values throw. An existing non-null value is returned and kept; otherwise the value
        // is stored, and the previous value, which is null here, is returned.
        if (value == null) {
            throw new NullPointerException();
        }

        V v = object.get(key);
        if (v == null) {
            v = put(key, value);
        }

        return v;
    }

    @Override
    public boolean remove(Object key, Object value) {

        // Removes first and puts the value back when it does not match, returning false. An absent
        // key or a null current value also returns false.
        Object curValue = object.remove(key);
        if (curValue == null) {
            return false;
        }
        if (curValue == value || curValue.equals(value)) {
            return true;
        } else {
            object.put((K) key, (V)curValue);
            return false;
        }
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        // A null old or new value throws; the swap happens only when the current value equals
        // oldValue.
        if (oldValue == null || newValue == null) {
            throw new NullPointerException();
        }
        V curValue = object.get(key);
        if (curValue == null) {
            return false;
        }
        if (curValue == oldValue || curValue.equals(oldValue)) {
            object.put(key, newValue);
            return true;
        } else {

            return false;
        }
    }

    @Override
    public V replace(K key, V value) {
        // Puts unconditionally, then undoes the put when there was no non-null previous value. A
        // key that was absent or mapped to null therefore ends up absent, and null is returned.
        V curValue = object.put(key, value);
        if (curValue == null) {
            object.remove(key);
            return null;
        }
        return curValue;
    }

    @Override
    public V get(Object key) {
        return object.get(key);
    }

    /**
     * Holds either a value or an exception; getValue returns the value or rethrows the exception,
     * depending on which setter ran last.
     */
    final static protected class ReturnObject<T, E extends Throwable> {
        final static int type_Obj = 1;
        final static int type_Exception = 2;
        T obj = null;
        E exception;

        /**
         * type is written after obj or exception, so a reader that sees the new type also sees the
         * field stored before it.
         */
        volatile int type = type_Obj;

        ReturnObject() {
        }

        void setValue(T o) {
            obj = o;
            type = type_Obj;
        }

        void setValue(E e) {
            exception = e;
            type = type_Exception;
        }

        T getValue() throws E {
            if (type == type_Obj) {
                return obj;
            } else {
                throw exception;
            }
        }
    }

    /**
     * Lookup order is: a stored non-null value, then the generator, whose result is stored even if
     * null, then the default, which is stored too. With neither a generator nor a default, null is
     * returned and nothing is stored.
     */
    public V getOrGenerate(K key) {
        V v = null;
        v = object.get(key);
        if (v != null) return v;

        if (generator != null) {
            v = generator.f(key);
            object.put(key, v);
            return v;
        }

        if (v == null && dfault != null) {
            v = this.dfault;
            object.put(key, v);
        }
        return v;
    }

    /**
     * Same order as above, but uses the passed generator, which may throw E, and never consults
     * the field generator.
     */
    public <E extends Throwable> V getOrGenerate(K key, F1E<K, V, E> generator) throws E {
        V v = null;
        v = object.get(key);
        if (v != null) return v;

        if (generator != null) {
            v = generator.f(key);
            object.put(key, v);
            return v;
        }

        if (v == null && dfault != null) {
            v = this.dfault;
            object.put(key, v);
        }
        return v;
    }

    /**
     * Same as above with a generator that throws no checked exception; passing null falls back to
     * the default.
     */
    public V getOrGenerate(K key, F1<K, V> generator) {
        V v = null;
        v = object.get(key);
        if (v != null) return v;

        if (generator != null) {
            v = generator.f(key);
            object.put(key, v);
            return v;
        }

        if (v == null && dfault != null) {
            v = this.dfault;
            object.put(key, v);
        }
        return v;
    }


    /**
     * Builds the stored value from the key and the value through generator, stores it and returns
     * it.
     */
    public <Z> V put(K key, Z value, final F2<K, Z, V> generator) {
        V v = generator.f(key, value);
        put(key, v);
        return v;
    }

    public <Z, E extends Throwable> V put(K key, Z value, final F2E<K, Z, V, E> generator) throws E {
        V v = generator.f(key, value);
        put(key, v);
        return v;
    }
}
