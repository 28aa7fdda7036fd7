/*
 * Keyed storage cell backed by a ConcurrentHashMap. Reads and writes go straight to the map, while
 * peekAll and keySet return copies, so callers can't change the cell through them.
 */
package cell.cmn.cache;

import bap.cells.BasicCell;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map storage held in a resource cell, over a ConcurrentHashMap (no null keys or values).
 */
public class CMapCell<K, V> extends BasicCell implements IMapCell<K, V> {
	private static final long serialVersionUID = -6209441788430389733L;

	ConcurrentHashMap<K, V> _map = new ConcurrentHashMap<K, V>();

	public CMapCell() {
	}

	@Override
	public void putValue(K key, V value) {
		// A null key or value throws NullPointerException, because ConcurrentHashMap allows
		// neither.
		_map.put(key, value);
	}

	@Override
	public Object getValue(K key) {
		return _map.get(key);
	}

	@Override
	public Object remove(K key) {
		return _map.remove(key);
	}

	@Override
	public Map<K, V> peekAll() {
		// Snapshot copy: later puts don't show in it, and changes made to it don't reach the cell.
		return new HashMap<K, V>(_map);
	}

	@Override
	public void clear() {
		_map.clear();
	}

	@Override
	public int size() {
		return _map.size();
	}

	@Override
	public Set<K> keySet() {
		return new java.util.HashSet<K>(_map.keySet());
	}

	@Override
	public boolean isEmpty() {
		return _map.isEmpty();
	}

	@Override
	public boolean contain(K key) {
		return _map.containsKey(key);
	}

	@Override
	public boolean contains(V value) {
		return _map.containsValue(value);
	}

	@Override
	public void putAll(Map<K, V> map) {
		_map.putAll(map);
	}
}
