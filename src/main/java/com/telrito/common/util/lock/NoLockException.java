/*
 * Signals an unlock for a key that has no holder in the lock map.
 */
package com.telrito.common.util.lock;

public class NoLockException extends Exception {

	private static final long serialVersionUID = 998154373959211330L;

	public NoLockException(String key) {
		super("There isn't lock on key : " + key);
	}

}
