/*
 * Declares a map-style contract for a resource cell, with single and bulk puts, lookup and removal
 * by key, a peek at all entries, and checks on keys (contain) and values (contains); getValue and
 * remove return Object, not V.
 */
package cell.cmn.cache;

import cell.ResourceCellIntf;

import java.util.Map;
import java.util.Set;

/**
 * Map-like storage kept in a separate resource cell.
 */
public interface IMapCell<K,V> extends ResourceCellIntf {

	public void putValue(K key, V value);

	public Object getValue(K key);

	public Object remove(K key);
	
	public Map<K, V> peekAll(); 
	
	public void clear();
	
	public int size();
	
	public Set<K> keySet();
	
	public boolean isEmpty();
	
	public boolean contain(K key);
	
	public boolean contains(V value);
	
	public void putAll(Map<K,V> map); 
	
}
