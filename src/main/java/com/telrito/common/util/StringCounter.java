/*
 * Keeps a per-string count in a TreeMap, with all access synchronized on the instance. addLock
 * increments a count, and subLock decrements it and removes the entry at zero.
 */
package com.telrito.common.util;

import java.util.Map;
import java.util.TreeMap;

public class StringCounter {

	Map<String, Long> _map = new TreeMap<String, Long>();
	
	public synchronized void addLock(String sn) {
		long value = 0;
		if (_map.containsKey(sn)) {
			value = _map.get(sn);
		}
		_map.put(sn, value + 1);
	}
	
	public synchronized void subLock(String sn) {
		// Unknown strings are ignored, so a count never goes negative and the map holds only
		// positive counts.
		if (!_map.containsKey(sn)) return;
		long value = _map.get(sn);
		value -= 1;
		if(value <= 0) _map.remove(sn);
		else _map.put(sn, value);
	}

	public synchronized boolean isLock(String sn) {
		return getLockCnt(sn) > 0;
	}

	public synchronized long getLockCnt(String sn) {
		if (!_map.containsKey(sn)) {
			return 0;
		}
		return _map.get(sn);
	}
	
}
