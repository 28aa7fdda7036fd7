/*
 * Times insertion and four full-traversal styles over one million random-UUID keys for a series of
 * JDK and LVConcurrent map implementations, printing wall-clock milliseconds per phase. main calls
 * test once per map. test times doTest as a whole and then clears the map. doTest times
 * insertTestData and then the four scan methods on the same filled map, passing each one through a
 * measure overload as an anonymous F1 or F2. A final block puts a null key into an
 * LVConcurrentHashMap and uses assert statements to state the expected sizes after conditional
 * remove and replace calls.
 */
package com.telrito.common.test;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.concurrent.LVConcurrentLinkedHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class TestMap {
    /**
     * Number of puts each test performs.
     */
    static final int records = 1000000;

    /**
     * F0 to F3 are callback shapes taking zero to three arguments, so measure can time any call
     * through a plain interface.
     */
    public interface F0 {
        void f();
    }

    public interface F1<X> {
        void f(X x);
    }

    public interface F2<X, Y> {
        void f(X x, Y y);
    }

    public interface F3<X, Y, Z> {
        void f(X x, Y y, Z z);
    }

    /**
     * Returns the elapsed wall-clock milliseconds around one call of f; because currentTimeMillis
     * is coarse, very short calls can report 0. The other overloads do the same and forward their
     * arguments to f.
     */
    public static long measure(String info, F0 f) {
        long start = System.currentTimeMillis();
        f.f();
        long end = System.currentTimeMillis();
        return end - start;
    }

    public static <X> long measure(String info, F1<X> f, X x) {
        long start = System.currentTimeMillis();
        f.f(x);
        long end = System.currentTimeMillis();
        return end - start;
    }

    public static <X, Y> long measure(String info, F2<X, Y> f, X x, Y y) {
        long start = System.currentTimeMillis();
        f.f(x, y);
        long end = System.currentTimeMillis();
        return end - start;
    }

    public static <X, Y, Z> long measure(String info, F3<X, Y, Z> f, X x, Y y, Z z) {
        long start = System.currentTimeMillis();
        f.f(x, y, z);
        long end = System.currentTimeMillis();
        return end - start;
    }

    /**
     * Each key is a fresh random UUID string, so a key almost never repeats an earlier one; every
     * value is "1".
     */
    void insertTestData(Map<String, String> map, int size) {
        String key;
        for (int i = 0; i < size; i++) {
            UUID objUUID = UUID.randomUUID();
            key = String.valueOf(objUUID.toString());
            map.put(key, "1");
        }

    }

    /**
     * The scan methods discard what they read, because the walk itself is what gets timed. This
     * method and scanAllByForKeyAndGet pay for an extra get per key, which the entrySet scans
     * avoid.
     */
    void scanAllByIteratorKeyAndGet(Map<String, String> map) {
        Iterator<String> itKey = map.keySet().iterator();
        while (itKey.hasNext()) {
            map.get(itKey.next());
        }
    }

    void scanAllByForKeyAndGet(Map<String, String> map) {
        for (String key : map.keySet()) {
            map.get(key);
        }

    }

    void scanAllEntryByIterator(Map<String, String> map) {
        // 通过entrySet遍历key和value
        Iterator<Map.Entry<String, String>> itKey = map.entrySet().iterator();
        while (itKey.hasNext()) {
            Map.Entry<String, String> entry = itKey.next();
            entry.getKey();
            entry.getValue();
        }
    }

    void scanAllByForEntry(Map<String, String> map) {
        // 通过entrySet遍历key和value
        for (Map.Entry<String, String> entry : map.entrySet()) {
            entry.getKey();
            entry.getValue();
        }
    }

    /**
     * All five timings run on the same map, so the scans see whatever insertTestData left in it;
     * the total that test prints also includes the printing done here.
     */
    void doTest(Map<String, String> map, int size) {
        long simple;
        simple = measure("insertTestData", new F2<Map<String, String>, Integer>() {
            @Override
            public void f(Map<String, String> map, Integer size) {
                TestMap.this.insertTestData(map, size);
            }
        }, map, size);
        System.out.println("\tinsertTestData: call took " + simple + "ms.");

        simple = measure("\tscanAllByIteratorKeyAndGet", new F1<Map<String, String>>() {
            @Override
            public void f(Map<String, String> map) {
                TestMap.this.scanAllByIteratorKeyAndGet(map);
            }
        }, map);
        System.out.println("\tscanAllByIteratorKeyAndGet: call took " + simple + "ms.");

        simple = measure("\tscanAllByForKeyAndGet", new F1<Map<String, String>>() {
            @Override
            public void f(Map<String, String> map) {
                TestMap.this.scanAllByForKeyAndGet(map);
            }
        }, map);
        System.out.println("\tscanAllByForKeyAndGet: call took " + simple + "ms.");

        simple = measure("\tscanAllEntryByIterator", new F1<Map<String, String>>() {
            @Override
            public void f(Map<String, String> map) {
                TestMap.this.scanAllEntryByIterator(map);
            }
        }, map);
        System.out.println("\tscanAllEntryByIterator: call took " + simple + "ms.");

        simple = measure("\tscanAllByForEntry", new F1<Map<String, String>>() {
            @Override
            public void f(Map<String, String> map) {
                TestMap.this.scanAllByForEntry(map);
            }
        }, map);
        System.out.println("\tscanAllByForEntry: call took " + simple + "ms.");
    }

    public void test(String info, Map<String, String> map, int size) {
        System.out.println(info + " test Begin");
        long simple = measure(info, new F2<Map<String, String>, Integer>() {
            @Override
            public void f(Map<String, String> map, Integer size) {
                TestMap.this.doTest(map, size);
            }
        }, map, size);

        System.out.println(info + ": call took " + simple + "ms.");
        System.out.println();

        // Clearing releases the million entries before main builds the next map.
        map.clear();
    }

    @SuppressWarnings("all")
    static class LRUCache<K, V> extends LVConcurrentLinkedHashMap<K, V> {
        private static final long serialVersionUID = 3937030228338875652L;

        int cacheSize;

        public LRUCache(int cacheSize) {
            super(true);

            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {

            // Returns true once getHashNodesize() is above cacheSize, e.g. 10001 against
            // LRUCache(10000).
            return this.getHashNodesize() > cacheSize;
        }
    }

    public static void main(String[] args) {
        TestMap test = new TestMap();
        System.out.println("Test records:" + records);
        // Each map is created fresh and given the same record count, so the printed times compare
        // implementations under identical insert and scan work.
        test.test("LinkedHashMap default", new LinkedHashMap<String, String>(), records);
        test.test("HashMap default", new HashMap<String, String>(), records);
        test.test("TreeMap", new TreeMap<String, String>(), records);
        test.test("ConcurrentHashMap default", new ConcurrentHashMap<String, String>(), records);
        test.test("ConcurrentSkipListMap", new ConcurrentSkipListMap<String, String>(), records);
        test.test("ConcurrentLinkedHashMap", new LVConcurrentLinkedHashMap<String, String>(), records);

        test.test("ConcurrentLinkedHashMap(true)", new LVConcurrentLinkedHashMap<String, String>(true), records);

        test.test("LRUCache(10000)", new LRUCache<String, String>(10000), records);
        test.test("LRUCache(100000)", new LRUCache<String, String>(100000), records);

        // Checks null-key handling on LVConcurrentHashMap; the assert statements are evaluated
        // only when the JVM runs with -ea, and otherwise this block just executes the calls.
        LVConcurrentHashMap<String, String> map = new LVConcurrentHashMap<String, String>();
        String key;
        for (int i = 0; i < 100; i++) {
            UUID objUUID = UUID.randomUUID();
            key = String.valueOf(objUUID.toString());
            map.put(key, "1");
        }
        // A null key is stored next to the 100 UUID keys, so the expected size is 101.
        map.put(null, "good");
        String nullValue = map.get(null);
        assert (map.size() == 101);

        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

        Map.Entry<String, String> entry;
        String newValue;
        if (iterator.hasNext()) {

            entry = iterator.next();
            newValue = "asdasd";
            key = entry.getKey();
            // Conditional replace: the chosen key's value changes to newValue only if it is
            // currently "1".
            map.replace(key, "1", newValue);
            map.get(key);

            // Expected to do nothing because the null key's value is "good", not "1", so the size
            // stays 101.
            map.remove(null, "1");
            assert (map.size() == 101);
            String nullValue2 = map.get(null);
            System.out.println(nullValue2);

            // Passing the value read back earlier is expected to match, which removes the null key
            // and drops the size to 100.
            map.remove(null, nullValue);
            assert (map.size() == 100);
            nullValue2 = map.get(null);

            // The assert after this expects a replace with a null value to remove the entry,
            // taking the size from 100 to 99.
            map.replace(key, newValue, null);
            map.get(key);
            assert (map.size() == 99);

        }
        System.out.println("  all done.");
    }
}
