/*
 * Implements java.util.Map over an inner map whose values are AccessObjectEntry wrappers, so each
 * key carries its own sliding lifetime. Map methods read or write the inner map and then call
 * clearLifeUpTime, which removes timed-out entries at most once per schedule period; between
 * sweeps an entry past its lifetime is still visible. The key, value and entry views are lazily
 * created inner classes that delegate back to the outer map, and their iterators sweep once when
 * created and then walk the inner map's entries directly.
 */
package com.telrito.lightrmi.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A map with expiring entries and with "eternal" entries.
 */
public class CacheLifeMap<K, V> implements java.util.Map<K, V> {

    public CacheLifeMap() {
        _map = new HashMap<K, AccessObjectEntry<K, V>>();
    }

    /**
     * Instantiates the given map class reflectively for storage; if that throws anything, a
     * HashMap is used instead. The created map holds AccessObjectEntry values, not V, despite the
     * declared class type.
     */
    @SuppressWarnings("unchecked")
    public CacheLifeMap(Class<? extends Map<K, V>> mapClass) {
        Map<K, AccessObjectEntry<K, V>> map1;
        try {
            map1 = (Map<K, AccessObjectEntry<K, V>>) mapClass.newInstance();
        } catch (Exception e1) {
            map1 = new HashMap<K, AccessObjectEntry<K, V>>();
        }
        _map = map1;
    }

    /**
     * Timestamp of the last sweep in milliseconds; zero makes the first clearLifeUpTime call
     * sweep.
     */
    transient long latestCleanTime = 0;
    long sheduleTime = TimeUnit.MINUTES.toMillis(10);
    /**
     * Lifetime applied by put(key, value); two hours unless changed.
     */
    long defaultCleanTime = TimeUnit.HOURS.toMillis(2);

    // 设定清理任务执行周期
    public void setSheduleTime(TimeUnit tu, long time) {
        // Example: setSheduleTime(TimeUnit.SECONDS, 30) stores 30000, so sweeps run at most every
        // 30 seconds; 0 lets every call sweep.
        sheduleTime = tu.toMillis(time);
    }

    // 设置默认生命周期
    public void setDefaultCleanTimeTime(TimeUnit tu, long time) {
        defaultCleanTime = tu.toMillis(time);
    }

    // 根据计时器情况检查并清除过期生命周期对象
    public void clearLifeUpTime() {
        long cleanTime = System.currentTimeMillis();
        if (cleanTime - latestCleanTime < sheduleTime) {
            return;
        } else {
            Iterator<AccessObjectEntry<K, V>> itIns = _map.values().iterator();
            AccessObjectEntry<K, V> value;

            while (itIns.hasNext()) {
                value = itIns.next();
                // Only entries with a positive lifetime can time out here; ones stored with 0 or
                // less stay until removed.
                if (value.isTimeout(cleanTime)) {
                    itIns.remove();
                }
            }
            this.latestCleanTime = cleanTime;
        }
    }

    /**
     * Sweeps first so the count excludes entries removed by a due sweep; if the schedule period
     * has not passed, expired entries are still counted.
     */
    public int size() {
        clearLifeUpTime();
        return _map.size();
    }

    public boolean isEmpty() {
        clearLifeUpTime();
        return _map.isEmpty();
    }

    public boolean containsKey(Object key) {
        // The key is checked before the sweep, so an expired key not yet swept is still reported
        // present.
        boolean ret = _map.containsKey(key);
        clearLifeUpTime();
        return ret;
    }

    public boolean containsValue(Object value) {
        boolean ret = false;
        // Each getValue call refreshes that entry's access time, so a scan extends the life of
        // every entry it passes up to the match.
        for (AccessObjectEntry<K, V> entry : _map.values()) {
            V v = entry.getValue();
            if (value == null ? v == null : value.equals(v)) {
                ret = true;
                break;
            }
        }
        clearLifeUpTime();
        return ret;
    }

    public V get(Object key) {
        AccessObjectEntry<K, V> entry = _map.get(key);
        // Reading the value refreshes the entry's access time, pushing its expiry back by a full
        // lifetime.
        V ret = entry == null ? null : entry.getValue();
        clearLifeUpTime();
        return ret;
    }

    public V put(K key, V value) {
        return put(key, value, defaultCleanTime);
    }

    public V put(K key, V value, long expiration) {
        // A replaced key gets a fresh wrapper with the new lifetime and access time; the old
        // wrapper's value is returned.
        AccessObjectEntry<K, V> entry = _map.put(key, new AccessObjectEntry<K, V>(key, value, expiration));
        clearLifeUpTime();
        return entry == null ? null : entry.getValue();
    }

    public V remove(Object key) {
        AccessObjectEntry<K, V> entry = _map.remove(key);
        clearLifeUpTime();
        return entry == null ? null : entry.getValue();
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        for (Iterator<? extends Map.Entry<? extends K, ? extends V>> i = m.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<? extends K, ? extends V> e = i.next();
            // Each copied pair gets the default lifetime via put(key, value).
            put(e.getKey(), e.getValue());
        }
        clearLifeUpTime();
    }

    public void clear() {
        // Does not reset latestCleanTime, so the next sweep still follows the schedule.
        _map.clear();
    }

    // -----------------------------------------

    private abstract class MapIterator {
        /**
         * The iterator is created after the constructor's sweep, so that sweep cannot disturb it.
         */
        final Iterator<Map.Entry<K, AccessObjectEntry<K, V>>> itEntry;

        MapIterator() {
            clearLifeUpTime();
            itEntry = _map.entrySet().iterator();
        }

        public boolean hasNext() {
            return itEntry.hasNext();
        }

        public boolean hasMoreElements() {
            return itEntry.hasNext();
        }

        public void remove() {
            itEntry.remove();
        }

        /**
         * The stored AccessObjectEntry itself is handed out, so calling getKey or getValue on it
         * refreshes its access time and setValue changes the cached value.
         */
        Map.Entry<K, V> nextEntry() {
            Map.Entry<K, AccessObjectEntry<K, V>> e = itEntry.next();
            Map.Entry<K, V> ret = e.getValue();
            return ret;
        }
    }

    final class KeyIterator extends MapIterator implements Iterator<K>, Enumeration<K> {
        KeyIterator() {
            super();
        }

        /**
         * Fetch next entry.
         */
        public final K next() {
            return super.nextEntry().getKey();
        }

        /**
         * Fetch next entry.
         */
        public final K nextElement() {
            return super.nextEntry().getKey();
        }
    }

    final class ValueIterator extends MapIterator implements Iterator<V>, Enumeration<V> {
        ValueIterator() {
        }

        /**
         * Fetch next entry.
         */
        public final V next() {
            return super.nextEntry().getValue();
        }

        /**
         * Fetch next entry.
         */
        public final V nextElement() {
            return super.nextEntry().getValue();
        }
    }

    final class EntryIterator extends MapIterator implements Iterator<Map.Entry<K, V>>, Enumeration<Map.Entry<K, V>> {
        EntryIterator() {
        }

        /**
         * Fetch next entry.
         */
        public final Map.Entry<K, V> next() {
            return super.nextEntry();
        }

        /**
         * Fetch next entry.
         */
        public final Map.Entry<K, V> nextElement() {
            return super.nextEntry();
        }
    }

    final class KeySet extends AbstractSet<K> {
        public Iterator<K> iterator() {
            return new KeyIterator();
        }

        public int size() {
            return CacheLifeMap.this.size();
        }

        public boolean isEmpty() {
            return CacheLifeMap.this.isEmpty();
        }

        public boolean contains(Object o) {
            return CacheLifeMap.this.containsKey(o);
        }

        public boolean remove(Object o) {
            // A key mapped to null counts as not removed here, since remove returns the old value.
            return CacheLifeMap.this.remove(o) != null;
        }

        public void clear() {
            CacheLifeMap.this.clear();
        }
    }

    final class Values extends AbstractCollection<V> {
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        public int size() {
            return CacheLifeMap.this.size();
        }

        public boolean isEmpty() {
            return CacheLifeMap.this.isEmpty();
        }

        public boolean contains(Object o) {
            return CacheLifeMap.this.containsValue(o);
        }

        public void clear() {
            CacheLifeMap.this.clear();
        }
    }

    final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            // A null cached value never matches, so entries holding null are reported absent.
            V v = CacheLifeMap.this.get(e.getKey());
            return v != null && v.equals(e.getValue());
        }

        public boolean remove(Object o) {
            if (!(o instanceof Map.Entry)) return false;
            Map.Entry<K, V> e = (Map.Entry<K, V>) o;

            // Removes only when both the key and the value match.
            if (!contains(e)) return false;
            return CacheLifeMap.this.remove(e.getKey()) != null;
        }

        public int size() {
            return CacheLifeMap.this.size();
        }

        public boolean isEmpty() {
            return CacheLifeMap.this.isEmpty();
        }

        public void clear() {
            CacheLifeMap.this.clear();
        }
    }

    private transient EntrySet entrySet = null;

    public Set<Map.Entry<K, V>> entrySet() {
        EntrySet es = entrySet;
        clearLifeUpTime();
        // The view is created once and cached; it holds no data of its own, so later calls return
        // the same object backed by the live map.
        return es != null ? es : (entrySet = new EntrySet());
    }

    private transient KeySet keySet = null;

    public Set<K> keySet() {
        KeySet ks = keySet;
        clearLifeUpTime();

        return ks != null ? ks : (keySet = new KeySet());
    }

    private transient Values values = null;

    public Collection<V> values() {
        Collection<V> vs = values;
        clearLifeUpTime();

        return vs != null ? vs : (values = new Values());
    }

    final Map<K, AccessObjectEntry<K, V>> _map;

    // brute force
    public K getByValue(V v) {
        // Compares by reference, so only the identical object matches; iterating through entrySet
        // sweeps first and refreshes the access times of the entries it reads.
        K _ret = null;
        for (Iterator<Map.Entry<K, V>> i = entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<K, V> e = i.next();
            if (e.getValue() == v) {
                _ret = e.getKey();
                break;
            }
        }
        return _ret;
    }

}
