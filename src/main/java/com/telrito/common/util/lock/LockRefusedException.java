/*
 * Thrown when a lock request is refused. It carries the key's holder and the conflicting lock,
 * which is the writer, the first reader, or null for a refusal made during the write-priority
 * window.
 */
package com.telrito.common.util.lock;

public class LockRefusedException extends Exception {

	private static final long serialVersionUID = -8058688673835552901L;
	
	CReadWriteLock.CLockHolder _lockHolder;
	CReadWriteLock.CLock _currLock;

	public LockRefusedException(CReadWriteLock.CLockHolder lockHolder, CReadWriteLock.CLock lock, String msg) {
		super(msg);
		_lockHolder = lockHolder;
		_currLock = lock;
	}
	
	public CReadWriteLock.CLockHolder getLockHolder() {
		return _lockHolder;
	}
	
	public CReadWriteLock.CLock getLock() {
		return _currLock;
	}

}
