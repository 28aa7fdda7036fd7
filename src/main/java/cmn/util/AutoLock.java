package cmn.util;

import java.util.concurrent.locks.Lock;

/**
 * Holds a lock for a try-with-resources block: {@code try (AutoLock l = AutoLock.lock(lock)) {...}}.
 */
public final class AutoLock implements AutoCloseable {
	private final Lock lock;

	private AutoLock(Lock lock) {
		this.lock = lock;
	}

	public static AutoLock lock(Lock lock) {
		lock.lock();
		return new AutoLock(lock);
	}

	@Override
	public void close() {
		lock.unlock();
	}
}
