/*
 * A mutable, serializable holder for two values with public fields, also usable like a map entry
 * (getKey, getValue, and setValue returning the old value). Equality needs the same runtime class
 * and null-safe equal left and right values. compareTo orders unequal pairs by the text
 * "left,right".
 */
package com.telrito.common.util;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Pair<T, T2> implements Serializable, Comparable<Pair<T, T2>> {
	private static final long serialVersionUID = 1176851665875786959L;
	public static final String LEFT = "LEFT";
	public static final String RIGHT = "RIGHT";
	public T left;
	public T2 right;

	public Pair() {
		super();
	}

	public Pair(T name, T2 value) {
		this.left = name;
		this.right = value;
	}

	public static <T, T2> Pair<T, T2> newPair(T name, T2 value) {
		return new Pair<T, T2>(name, value);
	}

	@Override
	public String toString() {
		return left + "=" + right;
	}

	@Override
	public int hashCode() {
		// For example, a left hash of 2 and a right hash of 3 give 2*31+3 = 65. With left null and
		// a right hash of 3, the result is 3.
		int result = 0;
		if (left != null)
			result += left.hashCode();
		if (right != null)
			result = result * 31 + right.hashCode();
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		// The cast is unchecked, so any Pair is compared element by element whatever its type
		// arguments.
		return o instanceof Pair && equals((Pair<T, T2>) o);
	}

	public boolean equals(Pair<T, T2> o) {
		if (this == o) {
			return true;
		} else if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		} else {
			if (left == null && o.left != null)
				return false;
			if (left != null && !left.equals(o.left))
				return false;

			if (right == null && o.right != null)
				return false;
			if (right != null && !right.equals(o.right))
				return false;

			return true;
		}
	}

	public Map<String, Object> getValueMap() {
		// A TreeMap sorts its keys, so iteration yields LEFT before RIGHT.
		Map<String, Object> rs = new TreeMap<String, Object>();
		rs.put(LEFT, this.left);
		rs.put(RIGHT, this.right);
		return rs;
	}

	@Override
	public int compareTo(Pair<T, T2> o) {
		if (o == null) {
			return 1;
		} else if (this.equals(o)) {
			return 0;
		} else {
			// Nulls become "null". For example, (1,2) against (10,2) compares "1,2" with "10,2",
			// and since ',' sorts before '0', (1,2) comes first.
			String thisKey = "" + left + "," + right;
			String oKey = "" + o.left + "," + o.right;
			return thisKey.compareTo(oKey);
		}
	}

	public T getLeft() {
		return this.left;
	}

	public void setLeft(T left) {
		this.left = left;
	}

	public T getKey() {
		return left;
	}

	public T2 getValue() {
		return this.right;
	}

	public T2 setValue(T2 v) {
		T2 v1 = this.right;
		this.right = v;
		return v1;
	}

	public static <K, V> Pair<K, V> of(K k, V v) {
		return new Pair<K, V>(k, v);
	}
}
