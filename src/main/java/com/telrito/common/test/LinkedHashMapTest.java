/*
 * Fills a size-bounded LVConcurrentLinkedHashMap subclass from many threads at once, prints it,
 * then round-trips it through Hessian serialization and prints the copy so the two outputs can be
 * compared by eye. main builds an LRUCache of 50. multiThradTest starts threadNum threads that
 * each call test0 or test1 on the shared map, then joins them all. The map is then written to an
 * in-memory byte buffer and read back. show prints the LRU-prefixed views and the plain views of a
 * map.
 */
package com.telrito.common.test;

import com.telrito.common.util.concurrent.LVConcurrentLinkedHashMap;
import com.caucho.hessian.HessianObjectInputStream;
import com.caucho.hessian.HessianObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;

public class LinkedHashMapTest {

	static final int threadNum = 50;
	static final int rowNum = 40;

	/**
	 * Puts max entries under keys 100 to 100+max-1; with rowNum 40 that is keys 100..139, a range
	 * test1 never touches. Values carry a random long, so repeated puts to a key overwrite it with
	 * a different value.
	 */
	static void test0(LVConcurrentLinkedHashMap<Integer, String> map, int max) {
		Random r = new Random();
		for (int i = 0; i < max; i++) {
			map.put(Integer.valueOf(i + 100), r.nextLong() + "_" + i);
		}
	}

	/**
	 * Same as test0 but with keys 0 to max-1, so a run mixing both methods can reach at most 2*max
	 * distinct keys, 80 for rowNum 40, which is more than the LRUCache limit of 50 used in main.
	 */
	static void test1(LVConcurrentLinkedHashMap<Integer, String> map, int max) {
		Random r = new Random();
		for (int i = 0; i < max; i++) {
			map.put(Integer.valueOf(i), r.nextLong() + "_" + i);
		}

	}

	/**
	 * Prints the LRU views first, then the ordinary entrySet, values and keySet views; the key
	 * loops look each value up again through get.
	 */
	static void show(LVConcurrentLinkedHashMap<Integer, String> map) {
		System.out.println("LRU entry it");
		for (Map.Entry<Integer, String> entry : map.LRUEntrySet()) {
			System.out.println("\t" + entry.getKey() + "   ==>" + entry.getValue());
		}
		System.out.println("LRU value it");
		for (String value : map.LRUValues()) {
			System.out.println("\t   ==>" + value);
		}

		System.out.println("LRU key it");
		for (Integer key : map.LRUKeySet()) {
			System.out.println("\t" + key + "   ==>" + map.get(key));
		}

		System.out.println("============================================");

		System.out.println("entry it");
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			System.out.println("\t" + entry.getKey() + "   ==>" + entry.getValue());
		}

		System.out.println("key it");
		System.out.println("value it");
		for (String value : map.values()) {
			System.out.println("\t   ==>" + value);
		}
		for (Integer key : map.keySet()) {
			System.out.println("\t" + key + "   ==>" + map.get(key));
		}

	}

	/**
	 * Starts every thread before joining any, so all threads write to the map concurrently; the
	 * single Random is shared, which java.util.Random allows because its methods are thread-safe.
	 */
	public static void multiThradTest(final LVConcurrentLinkedHashMap<Integer, String> map, final int rowNum,
			int threadNum) throws InterruptedException {
		Thread th[] = new Thread[threadNum];
		Random r = new Random();
		for (int i = 0; i < threadNum; i++) {
			th[i] = new Thread("Thread_" + i) {
				@Override
				public void run() {
					try {
						// An interrupt during this sleep lands in the empty catch, and that thread
						// then writes nothing.
						Thread.sleep(10);
						if (r.nextBoolean()) {
							test1(map, rowNum);
						} else {
							test0(map, rowNum);
						}

					} catch (InterruptedException e) {

					}

				}
			};
			th[i].start();
		}
		for (int i = 0; i < threadNum; i++) {
			th[i].join();
		}
	}

	@SuppressWarnings("all")
	static class LRUCache<K, V> extends LVConcurrentLinkedHashMap<K, V> {
		private static final long serialVersionUID = 3146353362689930651L;

		int cacheSize;

		public LRUCache(int cacheSize) {
			super(true);

			this.cacheSize = cacheSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {

			// Returns true whenever getHashNodesize() exceeds cacheSize, e.g. 51 nodes against a
			// limit of 50.
			return this.getHashNodesize() > cacheSize;
		}
	}

	public static void main(String args[]) throws Exception {

		LRUCache<Integer, String> map = new LRUCache<>(50);

		multiThradTest(map, rowNum, threadNum);

		System.out.println(map);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HessianObjectOutputStream dos = new HessianObjectOutputStream(bytes);

		dos.writeObject(map);
		// the Hessian writer buffers: flush before the bytes are read back
		dos.flush();

		System.out.println("=================== after ====================");

		HessianObjectInputStream in = new HessianObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The cast succeeds only if the Hessian stream restores the LRUCache subclass itself; any
		// other type throws ClassCastException here.
		map = (LRUCache<Integer, String>) in.readObject();
		System.out.println(map);
	}
}
