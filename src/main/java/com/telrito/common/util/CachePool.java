/*
 * A two-tier cache. Values the hook marks to keep forever are held by strong reference in
 * m_ForeverCatch, and all other values are wrapped in a SoftReference inside the size-bounded
 * m_RefMap. put routes each value through the hook: isNotCache rejects it, isCatchForever sends it
 * to the hard map, and anything else goes to the soft map. get looks in the hard map first and
 * then the soft map, dropping a soft key whose value has been collected. setHook copies entries
 * between the maps when the hook changes; with no hook set, every value is stored softly.
 */
package com.telrito.common.util;

import com.telrito.common.util.concurrent.LVConcurrentLinkedHashMap;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 为了防止出现内存溢出，在进行操作时，务请遵循弱引用的规则。
 * 即在任何地方使用完数据后都要立即进行置空操作，而不应该依赖GC。
 * </pre>
 *
 */
public class CachePool<K, V> {

    /**
     * Holds strong references with no size bound, so entries stay until they are removed or
     * cleared.
     */
    final LVConcurrentLinkedHashMap<K, CachePool.ContainData<V>> m_ForeverCatch;
    /**
     * Soft entries bounded by the pool capacity, which is 1000 with the no-argument constructor.
     */
    final LRUCache<K, CachePool.ContainData<V>> m_RefMap;

    /**
     * Lets both maps hold one wrapper type; for a soft entry, get can return null once the
     * referent has been collected.
     */
    public static interface ContainData<T> {

        T get();

        boolean isEmpty();
    }

    /**
     * Strong holder whose isEmpty returns false even when _obj is null.
     */
    public static class HardData<T> implements ContainData<T> {

        volatile T _obj;

        public HardData() {
        }

        public HardData(T obj) {
            set(obj);
        }

        public void set(T obj) {
            _obj = obj;
        }

        @Override
        public T get() {
            return _obj;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * set always assigns a new non-null SoftReference, so isEmpty stays false for every instance
     * built here, even after its value is collected.
     */
    public static class SoftData<T> implements ContainData<T> {

        volatile SoftReference<T> _obj;

        public SoftData(T obj) {
            set(obj);
        }

        public void set(T obj) {
            _obj = new SoftReference<>(obj);
        }

        @Override
        public T get() {
            SoftReference<T> obj = _obj;
            return obj == null ? null : _obj.get();
        }

        @Override
        public boolean isEmpty() {
            return _obj == null;
        }
    }

    /**
     * While null, isCatchForever and isNotCache both return false, so put stores every non-null
     * value in the soft map.
     */
    CachePoolHook<V> _hook = null;

    public static class LRUCache<K, V> extends LVConcurrentLinkedHashMap<K, V> {

        private static final long serialVersionUID = 2777013722618848414L;
        /**
         * Volatile so a size changed by setCacheSize on one thread is read by removeEldestEntry on
         * others.
         */
        volatile int cacheSize;

        public LRUCache(int cacheSize) {
            // true <-remembers order
            super(true);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // With cacheSize 1000, this turns true once the node count reaches 1001.
            return this.getHashNodesize() > cacheSize;
        }

        public void setCacheSize(int size) {
            this.cacheSize = size;
            // The new size is stored first, so anything adjustToLimitSize reads through cacheSize
            // already sees it.
            adjustToLimitSize();
        }

        public int getCacheSize() {
            return this.cacheSize;
        }
    }

    public CachePool() {
        this(1000);
    }

    public CachePool(int cacheSize) {
        super();
        this.m_ForeverCatch = new LVConcurrentLinkedHashMap<>();
        this.m_RefMap = new LRUCache<>(cacheSize);
    }

    public int getCapacity() {
        return m_RefMap.getCacheSize();
    }

    public void setCapacity(int iNewCapacity) {
        m_RefMap.setCacheSize(iNewCapacity);
    }

    public Set<Map.Entry<K, ContainData<V>>> getLRUEntrySet() {
        return m_RefMap.entrySet();
    }

    public Set<Map.Entry<K, ContainData<V>>> getForverEntrySet() {
        return m_ForeverCatch.entrySet();
    }

    public Set<K> getLRUKeySet() {
        return m_RefMap.keySet();
    }

    public Set<K> getForverKeySet() {
        return m_ForeverCatch.keySet();
    }

    public Collection<ContainData<V>> getLRUValues() {
        return m_RefMap.values();
    }

    public Collection<ContainData<V>> getForverValues() {
        return m_ForeverCatch.values();
    }

    /**
     * delete object from map
     *
     * @param key
     * @return if success remove return the object else return null
     */
    public ContainData<V> remove(K key) {
        // A null key returns null without touching either map.
        if (key == null) {
            return null;
        }
        ContainData<V> item;
        // The key is removed from both maps, since setHook can leave it in both. The soft entry
        // is returned when there is one.
        ContainData<V> forever = m_ForeverCatch.remove(key);
        if ((item = m_RefMap.remove(key)) != null) {
            return item;
        }
        // 如果RefMap中没有该Key，则返回从FroeverCatch中移除的结果
        // 移除不成功的情况，一般是Key键不存在
        return forever;
    }

    public ContainData<V> get(K key) {
        if (key == null) {
            return null;
        }
        ContainData<V> item;
        // 如果从FroeverCatch中获取不成功，才需要从RefMap中获取
        // 获取不成功的情况，一般是Key键不存在
        if ((item = m_ForeverCatch.get(key)) != null) {
            return item;
        }
        item = m_RefMap.get(key);

        // 到这里说明是从RefMap中拿到的key，但是由于RefMap中是弱引用存储的value，
        // 所以可能对象早就被回收了。这里检查一下，如果值已经被回收，把当前的key删除
        if (item != null && item.get() == null) {
            m_RefMap.remove(key);
        }
        // The wrapper is returned even when its value was collected, so callers must null-check
        // get().
        return item;
    }

    public void clear() {
        m_RefMap.clear();
        m_ForeverCatch.clear();
    }

    public boolean contains(K key) {
        if (key == null) {
            return false;
        }
        // Checks key presence only, so a soft key whose value was collected still counts.
        return m_ForeverCatch.containsKey(key)
                || m_RefMap.containsKey(key);
    }

    /**
     * 如果已经在缓存中存在，那么将会替换值。
     * @param key
     * @param value
     * @return ContainData 当key存在时，返回Key对应的原始数据，否则为null
     */
    public ContainData<V> put(K key, V value) {
        ContainData<V> v;
        // 不放在空的对象。
        if (value == null || key == null) {
            return null;
        }

        // isNotCache is tested before isCatchForever, so a value the hook answers true for both is
        // not stored at all.
        if (isNotCache(value)) {
            return null;
        }

        // The previous value comes only from the map written to. For example, if key k sits in the
        // hard map and a later put of k goes soft, the hard entry stays and get keeps returning
        // it.
        if (isCatchForever(value)) {
            v = m_ForeverCatch.put(key, new HardData<>(value));
        } else {
            v = m_RefMap.put(key, new SoftData<>(value));
        }
        return v;
    }

    /**
     * <pre>
     * 设置新的钩子。
     * 新钩子不为空时，把弱引用中满足永久缓存条件的数据复制到永久缓存中；
     * 新钩子为空时，把永久缓存中的数据复制到弱引用中。
     * </pre>
     *
     * @param hook
     * @return 旧的钩子
     */
    public CachePoolHook<V> setHook(CachePoolHook<V> hook) {
        // The old hook is returned so the caller can restore it.
        CachePoolHook<V> lastHook = _hook;
        _hook = hook;

        // Qualifying soft entries are copied, not moved, so the key then lives in both maps; get
        // answers from the hard copy.
        if (_hook != null) {
            // 将原来的弱引用控制中的数据。 不断查找，将已经满足条件
            Set<Map.Entry<K, CachePool.ContainData<V>>> entryLst = m_RefMap
                    .entrySet();
            for (Map.Entry<K, CachePool.ContainData<V>> entry : entryLst) {
                K key = entry.getKey();
                V value = entry.getValue().get();
                // Soft values already collected are skipped rather than copied.
                if(value==null) {
                    continue;
                }
                if (isCatchForever(value)) {
                    m_ForeverCatch.put(key, new HardData<>(value));
                }
            }
        } else {
            // 如果hook为空 则可以保证原有数据不会丢失。
            // 所以只需要将所有的数据 从硬存引用中转到 弱存引用中即可，
            // 这样才可以保证。新钩子的能力确保要不小于老钩子的能力
            Set<Map.Entry<K, CachePool.ContainData<V>>> entryLst = m_ForeverCatch
                    .entrySet();
            // Hard entries are copied into the soft map but also kept, so get still answers from
            // the hard map until those keys are removed.
            for (Map.Entry<K, CachePool.ContainData<V>> entry : entryLst) {
                K key = entry.getKey();
                V value = entry.getValue().get();
                if(value==null) {
                    continue;
                }
                m_RefMap.put(key, new SoftData<>(value));
            }

        }
        return lastHook;
    }

    public boolean isCatchForever(V obj) {
        // Read once into a local, so a concurrent setHook(null) between the check and the call
        // cannot cause a null dereference.
        CachePoolHook<V> hook = _hook;
        if (hook != null) {
            return hook.isCacheForever(obj);
        }
        return false;
    }

    public boolean isNotCache(V obj) {
        CachePoolHook<V> hook = _hook;
        if (hook != null) {
            return hook.isNotCache(obj);

        }
        return false;
    }
}
