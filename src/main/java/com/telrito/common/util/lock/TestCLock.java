/*
 * Runs a single-threaded sequence of repeated read, write and mixed lock calls on one random key
 * against one CReadWriteLock and prints each outcome. At the end it throws if a write or read lock
 * is still recorded for the key.
 */
package com.telrito.common.util.lock;

import com.telrito.common.util.ToolUtilities;

public class TestCLock {
	public static void main(String[] args) throws Exception {
		CReadWriteLock lcMgr = new CReadWriteLock();
		String key1 = ToolUtilities.allockUUID();
		CReadWriteLock.CLock lcR = lcMgr.lock(key1, false);
		try {
			System.out.println("lock read : " + key1);
			CReadWriteLock.CLock lcR2 = lcMgr.lock(key1, false);
			try {
				System.out.println("lock read again : " + key1);
				// Any throwable here is only printed, including the explicit exception thrown
				// after a successful lock call, so the run continues either way.
				try {
					lcMgr.lock(key1, true);
					throw new Exception("Shouldn't lock write when reading");
				}catch(Throwable err) {
					System.out.println("lock write failed : " + err.getMessage());
				}
			}finally {
				lcMgr.unlock(lcR2);
			}
		}finally {
			lcMgr.unlock(lcR);
		}
		CReadWriteLock.CLock lc = lcMgr.lock(key1, true);
		try {
			System.out.println("lock write : " + key1);
			try {
				lcMgr.lock(key1, false);
				throw new Exception("Shouldn't lock read when writing");
			}catch(Throwable err) {
				System.out.println("lock read when writing failed : " + err.getMessage());
				try {
					lcMgr.tryLock(key1, false, 2000);
					throw new Exception("Shouldn't lock read when writing");
				}catch(Throwable err1) {
					System.out.println("== Normal Situation ==\n" + ToolUtilities.getExceptionStatck(err1));
				}
			}
		}finally {
			lcMgr.unlock(lc);
		}
		
		// Checks that the unlocks above left no holder behind for the key.
		if(lcMgr.isWriteLock(key1) || lcMgr.isReadLock(key1)) {
			throw new Exception("Shouldn't has rubbish lock");
		}
	}
}
