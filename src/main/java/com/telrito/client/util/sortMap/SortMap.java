/*
 * Keeps key–value pairs in an ordered list of SortPair alongside a HashMap for lookup by key, and
 * each mutator updates both structures. Positions are found by a linear scan in getIndex, and
 * after most writes the list is re-sorted with the comparator if one is set; without one, the list
 * keeps the order in which entries were placed. put appends new keys, insert places them at index
 * 0, and removeAndPut or removeAndInsert move an existing key to the tail or the head. pop,
 * removeAt and removeFrom remove from the list and the map together.
 */
package com.telrito.client.util.sortMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序数据集
 *
 *
 */
public class SortMap<K, V> implements Serializable {
	private static final long serialVersionUID = -3035618553560549105L;
	/**
	 * initList and initMap are overridable factories; they run during field initialization, before
	 * any subclass constructor body.
	 */
	protected List<SortPair<K, V>> mainList = initList();
	protected Map<K, V> map = initMap();
	Comparator<SortPair<K, V>> comparator = null;

	protected List initList() {
		return new ArrayList<>();
	}

	protected Map initMap() {
		return new HashMap<>();
	}

	/**
	 * 如果已经存在key，则更新key的value
	 */
	public synchronized void put(K key, V value) {
		put(key, value, true);
	}

	/**
	 * 如果已经存在key，则更新key的value
	 */
	protected synchronized void put(K key, V value, boolean sort) {
		// An existing key keeps its list position and only its value changes.
		int idx = getIndex(key);
		if (idx < 0) {
			mainList.add(new SortPair<>(key, value));
		} else {
			SortPair<K, V> p = mainList.get(idx);
			p.value = value;
		}
		map.put(key, value);
		if (sort)
			sort();
	}

	/**
	 * 如果存在key，更新key的value；否则在第0位加入新key。
	 */
	public synchronized void insert(K key, V value) {
		insert(key, value, true);
	}

	/**
	 * 如果存在key，更新key的value；否则在第0位加入新key。
	 */
	public synchronized void insert(K key, V value, boolean sort) {
		int idx = getIndex(key);
		if (idx < 0) {
			// The head position lasts only while no comparator is set, since sort then reorders
			// the list.
			mainList.add(0, new SortPair<>(key, value));
		} else {
			SortPair<K, V> p = mainList.get(idx);
			p.value = value;
		}
		map.put(key, value);
		if (sort)
			sort();
	}

	/**
	 * 移除指定key，并在末尾加入新key
	 */
	public synchronized SortPair<K, V> removeAndPut(K key, V value) {
		// Returns the old pair or null; without a comparator the key moves to the end, so b in
		// [a,b,c] gives [a,c,b].
		SortPair<K, V> rmv = null;
		int idx = getIndex(key);
		if (idx >= 0)
			rmv = mainList.remove(idx);
		mainList.add(new SortPair<>(key, value));
		map.put(key, value);
		sort();
		return rmv;
	}

	public synchronized SortPair<K, V> removeAndInsert(K key, V value) {
		SortPair<K, V> rmv = null;
		int idx = getIndex(key);
		if (idx >= 0)
			rmv = mainList.remove(idx);
		mainList.add(0, new SortPair<>(key, value));
		map.put(key, value);
		sort();
		return rmv;
	}

	public List<SortPair<K, V>> getAll() {
		// Returns a copy, so changes to the returned list do not touch the map.
		return new ArrayList<>(mainList);
	}

	public List<V> getValueList() {
		List<V> lst = new ArrayList<>();
		for (SortPair<K, V> p : mainList) {
			lst.add(p.value);
		}
		return lst;
	}

	public synchronized void clear() {
		mainList.clear();
		map.clear();
	}

	public synchronized void putAll(List<SortPair<K, V>> list) {
		for (SortPair<K, V> pair : list) {
			// Passes false so the list is sorted once after all pairs are added instead of once
			// per pair.
			put(pair.key, pair.value, false);
		}
		sort();
	}

	public synchronized SortPair<K, V> pop() {
		if (mainList.isEmpty())
			return null;
		// Takes index 0, which is the smallest pair under the comparator when one is set.
		SortPair<K, V> p = mainList.remove(0);
		map.remove(p.key);
		return p;
	}

	public synchronized V popValue() {
		SortPair<K, V> p = pop();
		if (p == null)
			return null;
		return p.getValue();
	}

	public synchronized int getSize() {
		return mainList.size();
	}

	public synchronized boolean isEmpty() {
		return mainList.isEmpty();
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V getAt(int index) {
		SortPair<K, V> p = mainList.get(index);
		if (p == null)
			return null;
		return p.getValue();
	}

	public synchronized V removeAt(int index) {
		SortPair<K, V> p = mainList.get(index);
		if (p == null)
			return null;
		// Removes through the key so the list and the map stay in step.
		return remove(p.getKey());
	}

	/**
	 * 移出从index开始到最后的所有value值。
	 */
	public synchronized List<V> removeFrom(int index) {
		List<V> lstRmv = new ArrayList<>();
		// Removes at the same index each time, and the result keeps list order: [a,b,c,d]
		// from 1 gives [b,c,d].
		for (int i = mainList.size() - 1; i >= index; i--) {
			lstRmv.add(removeAt(index));
		}
		return lstRmv;
	}

	public synchronized int size() {
		return mainList.size();
	}

	public synchronized V remove(K key) {
		int idx = getIndex(key);
		if (idx < 0)
			return null;
		mainList.remove(idx);
		V v = map.remove(key);
		return v;
	}

	public synchronized int getIndex(K key) {
		for (int i = 0; i < mainList.size(); i++) {
			SortPair<K, V> p = mainList.get(i);
			// The identity test lets a null key match a stored null key; otherwise equals decides.
			if (p.key == key)
				return i;
			if (key != null && key.equals(p.key))
				return i;
		}
		return -1;
	}

	public synchronized Comparator<SortPair<K, V>> getComparator() {
		return comparator;
	}

	public synchronized void setComparator(Comparator<SortPair<K, V>> comparator) {
		this.comparator = comparator;
	}


	public synchronized void sort() {
		if (comparator != null) {
			// Collections.sort is stable, so pairs the comparator treats as equal keep their
			// relative order.
			Collections.sort(mainList, comparator);
		}
	}

	public void sort(Comparator<SortPair<K, V>> comparator) {
		this.setComparator(comparator);
		this.sort();
	}

}
