/*
 * Holds one key and value and orders pairs by key through ToolUtilities.compareObject; equals
 * takes a SortPair argument, so it overloads Object.equals instead of overriding it.
 */
package com.telrito.client.util.sortMap;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;

public class SortPair<K, V> implements Comparable<SortPair<K, V>>, Serializable {
    private static final long serialVersionUID = -23425814680656779L;
    protected K key;
    protected V value;

    protected SortPair() {
    }

    public SortPair(K key, V value) {
	this.key = key;
	this.value = value;
    }

    public K getKey() {
	return key;
    }

    public V getValue() {
	return value;
    }

    @Override
    public int compareTo(SortPair<K, V> o) {
	if (o == null)
	    return ToolUtilities.compareObject(this, o);
	// Only keys are compared, so two pairs with equal keys but different values compare as 0.
	return ToolUtilities.compareObject(key, o.key);
    }

    public boolean equals(SortPair<K, V> o) {
	return o == null ? false : (compareTo(o) == 0);
    }

    @Override
    public String toString() {
	return getKey() + "=" + getValue();
    }

}
