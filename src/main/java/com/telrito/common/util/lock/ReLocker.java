/*
 * Takes the given ReentrantLock on construction and releases it in close, so try-with-resources
 * holds it for exactly the block.
 */
package com.telrito.common.util.lock;

import java.util.concurrent.locks.ReentrantLock;

public class ReLocker implements AutoCloseable{
	ReentrantLock _lc;
	public ReLocker(ReentrantLock lc) {
		_lc = lc;
		_lc.lock();
	}
	public static ReLocker lock(ReentrantLock lc) {
		return new ReLocker(lc);
	}
	@Override
	public void close() throws Exception {
		_lc.unlock();
	}
	
}
