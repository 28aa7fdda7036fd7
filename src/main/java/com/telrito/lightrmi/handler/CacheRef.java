/*
 * Wraps an object so hash-based collections match it by identity: the hash is its identity hash
 * code, and equality needs the same referent instance.
 */
package com.telrito.lightrmi.handler;

public class CacheRef<T> {
	private int hashValue;
	private T strongRef = null;

	public CacheRef(T obj) {
		strongRef = obj;
		setHashValue(obj);
	}

	private void setHashValue(Object obj) {
		if (obj != null) {
			hashValue = System.identityHashCode(obj);
		} else
			hashValue = 0;
	}

	@Override
	public int hashCode() {
		return hashValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CacheRef<?>) {
			if (obj == this)
				return true;
			Object referent = strongRef;
			// A null referent never equals another wrapper, only this same one.
			return referent != null && referent == ((CacheRef<?>) obj).strongRef;

		}
		return false;
	}
}
