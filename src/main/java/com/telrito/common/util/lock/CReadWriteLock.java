/*
 * Keeps per-key read and write locks in a map guarded by one ReentrantLock: lock finds or creates
 * a CLockHolder for the key and either grants a CWriter or CReader or throws at once instead of
 * blocking. Each CLock counts repeated acquisitions by its owning thread. unlock lowers that
 * count, drops the writer or reader at zero and removes the holder from the map once nothing on
 * the key is locked. Waiting is left to tryLock, which retries until a timeout. A refused write
 * stamps the key so that read requests on a still-held key are refused for timeRejectReadForWrite
 * milliseconds.
 */
package com.telrito.common.util.lock;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.Exception.MultipleException;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class CReadWriteLock {
	
	/**
	 * Base of both lock kinds, holding the owning thread, the stack where it was taken and a hold
	 * count; it counts as locked while the count is above zero.
	 */
	public static class CLock {
		CLockHolder _lockHolder;
		String _key;
		Thread _ownerThread;
		Throwable _ownerStack;
		int _count = 0;

		private CLock(String key) {
			this._key = key;
		}		
		public String getKey() {
			return _key;
		}		
		public boolean isCurrentThreadOwner() {
			return Thread.currentThread() == _ownerThread;
		}
		protected void lockOnThread(Thread ownerThread) {
			_ownerThread = ownerThread;
			// The exception is never thrown; it only captures the acquiring call stack so refusal
			// messages can show where the current owner took the lock.
			_ownerStack = new Exception("Lock Owner Stack");
			addLockCount();
		}
		public void throwWriterLockedException() throws Exception {	
			throw new LockRefusedException(_lockHolder, this, "Locked by other writer thread : " + _ownerThread + "\n Owner Writer Stack : \n" + getOwnerStack());
		}
		public Thread getOwnerThread() {
			return _ownerThread;
		}
		public String getOwnerStack() {
			return ToolUtilities.getExceptionStatck(_ownerStack);
		}
		/**
		 * A second acquisition by the owner raises the count from 1 to 2, so two unlock calls are
		 * needed before isLocked turns false.
		 */
		protected void addLockCount() {
			_count++;
		}
		protected void unlock() {
			_count--;
		}
		public boolean isLocked() {
			return _count > 0;
		}
	}

	public static class CWriter extends CLock {
		private CWriter(String key) {
			super(key);
		}
		@Override
		public String toString() {
			return "[W]" + getKey();
		}
	}

	public static class CReader extends CLock {
		private CReader(String key) {
			super(key);
		}
		@Override
		public String toString() {
			return "[R]" + getKey();
		}
	}
	
	/**
	 * 5 * 20 = 100 milliseconds of read refusal after a write is refused.
	 */
	long timeRejectReadForWrite = 5 * 20;	
	public long getTimeRejectReadForWrite() {
		return timeRejectReadForWrite;
	}
	public void setTimeRejectReadForWrite(long timeRejectReadForWrite) {
		this.timeRejectReadForWrite = timeRejectReadForWrite;
	}
	
	protected void saveRejectWriteTime(String key) {
		_mapRejectWrite.put(key, System.currentTimeMillis());
	}
	protected void clearRejectWriteTime(String key) {
		_mapRejectWrite.remove(key);
	}
	/**
	 * For example, with a write refused at t=1000 and the 100 ms window, a read at t=1050 is
	 * refused, while one at t=1120 clears the stamp and proceeds.
	 */
	protected boolean tryRejectReadByWrite(String key) {
		Long Time = _mapRejectWrite.get(key);
		if(Time != null) {
			if(System.currentTimeMillis() - Time < getTimeRejectReadForWrite()) {
				return true;
			}else {
				clearRejectWriteTime(key);
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * One writer at most plus a list of readers; lockRead reuses a thread's existing reader, so
	 * the list holds at most one reader per thread.
	 */
	public class CLockHolder{
		String _key;
		CWriter _w;
		List<CReader> _lstR;
		private CLockHolder(String key) {
			_key = key;
		}
		public String getKey() {
			return _key;
		}
		private void setWriter(CWriter writer) {
			writer._lockHolder = this;
			_w = writer;
		}
		private void addReader(CReader reader) {
			reader._lockHolder = this;
			if(_lstR == null) {
				_lstR = new LinkedList<>();
			}
			_lstR.add(reader);
		}
		/**
		 * The identity check refuses a writer that is not the one this holder stores, such as one
		 * already fully released.
		 */
		protected void releaseWriteLock(CWriter w) throws Exception {
			if(this._w != w) {
				throw new Exception("Current write lock is unmatched : " + w);
			}
			this._w.unlock();
			if(!this._w.isLocked()) {
				this._w = null;
			}
		}
		public String toString() {
			String s = "";			
			if(_w != null) {
				s += "Writer=" + _w;
			}
			if(!ToolUtilities.isObjectEmpty(_lstR)) {				
				s += " Reader=" + ToolUtilities.logString(_lstR, 100, false);
			}
			return s;
		}
		/**
		 * Only a fully released reader (count zero) leaves the list; a reader taken twice stays
		 * after the first release.
		 */
		protected void releaseReadLock(CReader r) throws Exception {
			for(CReader lc : _lstR) {
				if(lc == r) {
					lc.unlock();
					if(!lc.isLocked()) {
						_lstR.remove(lc);
					}					
					return;
				}
			}
			throw new Exception("Can not release unlocked reader : " + r);
		}
		private void releaseLock(CLock lock) throws Exception {
			if(lock instanceof CWriter) {
				releaseWriteLock((CWriter)lock);
			}else if(lock instanceof CReader) {
				releaseReadLock((CReader)lock);
			}else {
				throw new Exception("Unknown lock : " + lock);
			}
		}
		public boolean isLockWrite() {
			return _w != null;
		}
		public boolean isLockWriteByOther() {
			if(_w == null)return false;
			return _w.getOwnerThread() != Thread.currentThread();
		}
		public boolean isLockRead() {
			return !ToolUtilities.isObjectEmpty(_lstR);
		}
		/**
		 * Only readers of other threads count, so a thread holding only its own read lock is not
		 * stopped by it when asking to write.
		 */
		public boolean isLockReadByOther() {
			if(ToolUtilities.isObjectEmpty(_lstR)) {
				return false;
			}
			for(CReader r : _lstR) {
				if(!r.isCurrentThreadOwner()) {
					return true;
				}
			}
			return false;
		}
		public void throwReadLockException() throws LockRefusedException {
			CReader firstReader = _lstR.get(0);			
			throw new LockRefusedException(this, firstReader, "[" + this.getKey() + "] was locked by other reader : " + ToolUtilities.getObjectSize(_lstR) + "\n Owner Stack:\n" + firstReader.getOwnerStack());
		}
		/**
		 * The order matters: a write held by another thread refuses first, then foreign readers
		 * refuse and stamp the key; a successful grant clears the stamp so readers are no longer
		 * held back.
		 */
		public CWriter lockWrite(Thread ownerThread) throws Exception {
			if(this.isLockWrite()) {
				if(this._w.isCurrentThreadOwner()) {
					this._w.addLockCount();//重复锁
					return this._w;
				}else {
					this._w.throwWriterLockedException();
				}
			}
			if(this.isLockReadByOther()) {
				saveRejectWriteTime(this._key);//不让后续锁读了，防止饿死
				this.throwReadLockException();
			}else {
				clearRejectWriteTime(this._key);
			}
			this.setWriter(new CWriter(_key));
			this._w.lockOnThread(ownerThread);
			return _w;
		}
		/**
		 * Reached with no writer or with this thread's own writer; in the latter case the reject
		 * window is still checked before a read is granted.
		 */
		public CReader lockRead(Thread ownerThread) throws Exception {
			if(this.isLockWriteByOther()) {
				this._w.throwWriterLockedException();
			}else {
				if(tryRejectReadByWrite(_key)) {
					throw new LockRefusedException(this, null, "There is waiting write lock with higher priority");
				}
			}
			// Looks for this thread's existing reader so a repeated read only raises its count
			// instead of adding a second entry.
			CReader currR = null;
			if(_lstR != null) {
				for(CReader r : this._lstR) {
					if(r.isCurrentThreadOwner()) {
						currR = r;
						break;
					}
				}
			}
			if(currR == null) {				
				currR = new CReader(_key);
				currR.lockOnThread(ownerThread);				
				addReader(currR);
			}else {
				currR.addLockCount();//重复锁
			}
			return currR;
		}
		public boolean isLocked() {
			return this.isLockWrite() || this.isLockRead();
		}
	}
	
	/**
	 * Guards every map access; being reentrant, it lets releaseLockHolder and size take it again
	 * while unlock and toString already hold it.
	 */
	ReentrantLock _lock = new ReentrantLock();
	Map<String, CLockHolder> _mapLock = new HashMap<String, CLockHolder>();
	/**
	 * Key to the time a write was last refused on it, read by tryRejectReadByWrite.
	 */
	Map<String, Long> _mapRejectWrite = new HashMap<String, Long>();

	private void releaseLockHolder(CLockHolder holder) {
		_lock.lock();
		try {
			_mapLock.remove(holder._key);
		}finally {
			_lock.unlock();
		}
	}
	
	/**
	 * 加锁
	 */
	public CLock lock(String key, boolean write) throws Exception {
		return lock(key, write, Thread.currentThread());
	}
	/**
	 * A key with no holder is granted straight away; the reject window is only consulted through
	 * an existing holder.
	 */
	private CLock lock(String key, boolean write, Thread ownerThread) throws Exception {
		_lock.lock();
		try {
			CLockHolder lockHolder = _mapLock.get(key);
			if(lockHolder == null) {
				lockHolder = new CLockHolder(key);
				_mapLock.put(key, lockHolder);
				CLock lock = null;
				if(write) {					
					lock = new CWriter(key);					
					lock.lockOnThread(ownerThread);
					lockHolder.setWriter((CWriter)lock);
					return lock;
				}else {
					lock = new CReader(key);
					lock.lockOnThread(ownerThread);
					lockHolder.addReader((CReader)lock);
					return lock;
				}
			}else {
				if(write) {
					return lockHolder.lockWrite(ownerThread);
				}else {
					return lockHolder.lockRead(ownerThread);
				}
			}
		}finally {
			_lock.unlock();
		}
	}
	
	/**
	 * Throws NoLockException when the key has no holder, which happens once the lock was already
	 * fully released.
	 */
	public void unlock(CLock lc) throws NoLockException, Exception {
		_lock.lock();
		try {
			CLockHolder lockHolder = _mapLock.get(lc.getKey());
			if(lockHolder == null) {
				throw new NoLockException(lc.getKey());
			}
			lockHolder.releaseLock(lc);
			if(!lockHolder.isLocked()) {//读锁，该锁所有的reader都被释放了，写锁则直接释放为null
				releaseLockHolder(lockHolder);
			}
			
			// Wakes any thread waiting on the holder's monitor, after the holder may already have
			// left the map.
			synchronized (lockHolder) {
				lockHolder.notifyAll();//通知
			}
		}finally {
			_lock.unlock();
		}
	}
	/**
	 * One queued lock request: tryLock runs lock for the recorded owner thread and stores the lock
	 * or the error before setting _done.
	 */
	class LockApply{
		String key;
		boolean write;
		Thread _ownerThread;
		boolean _done = false;
		CLock _lc = null;
		Throwable _error = null;
		public LockApply(String key, boolean write) {
			_ownerThread = Thread.currentThread();
			this.key = key;
			this.write = write;
		}
		/**
		 * Synchronized so the result and _done are published under the same monitor whose
		 * notifyAll wakes applyLock.
		 */
		protected synchronized void tryLock() {
			try {
				this._lc = lock(key, write, _ownerThread);
			}catch(Throwable err) {
				this._error = err;
			}
			this._done = true;
			this.notifyAll();
		}
		public synchronized CLock getLock() {
			return this._lc;
		}
		public synchronized Throwable getError() {
			return this._error;
		}
		public synchronized boolean idDone() {
			return this._done;
		}
	}
	LazyPool<LockApply> _lazyApply = new LazyPool<LockApply>(50) {
		@Override
		public void handle(List<LockApply> objects) {
			// Writers sort before readers; Collections.sort is stable, so arrival order is kept
			// within each kind.
			Collections.sort(objects, new Comparator<LockApply>() {
				@Override
				public int compare(LockApply o1, LockApply o2) {				
					if(o1.write && !o2.write) {
						return -1;
					}else if(!o1.write && o2.write) {
						return 1;
					}
					return 0;
				}				
			});
			for(LockApply app : objects) {
				app.tryLock();
			}
		}		
	};
	/**
	 * Waits in 500 ms slices until the request is done, ignoring interrupts, then returns the lock
	 * or wraps the recorded error in a TimeoutException.
	 */
	private CLock applyLock(String key, boolean write, long timeout) throws TimeoutException {
		LockApply app = new LockApply(key, write);
		//take the writer first
		if(write) {
			_lazyApply.addHead(app);
		}else {
			_lazyApply.add(app);
		}
		do {
			synchronized (app) {
				try {
					app.wait(500);
				} catch (InterruptedException e) {					
				}
			}
		}while(!app.idDone());
		if(app.getLock()!=null)
			return app.getLock();		
		throw new TimeoutException("Timed out to lock", app.getError());
	}
	/**
	 * Retries after any failure, sleeping 50 ms for writes and 200 ms for reads. For example, a
	 * read with timeout 500 tries at about 0, 200 and 400 ms, then stops near 600 and throws the
	 * last error. A timeout of zero still makes one attempt.
	 */
	public CLock tryLock(String key, boolean write, long timeout) throws TimeoutException {
		TimeoutException error = null;
		long start = System.currentTimeMillis();
		do {
			try {
				return lock(key, write, Thread.currentThread());
			}catch (Throwable err) {				
				error = new TimeoutException("Timed out to lock : " + key, err);
				if(write) {
					ToolUtilities.sleep(50);
				}else {
					ToolUtilities.sleep(200);
				}
			}
		}while(System.currentTimeMillis() - start < timeout);
		throw error;
	}
	public boolean isWriteLock(String key) {
		_lock.lock();
		try {
			CLockHolder lockHolder = _mapLock.get(key);
			if(lockHolder == null) {
				return false;
			}
			return lockHolder.isLockWrite();
		}finally {
			_lock.unlock();
		}
	}
	public boolean isReadLock(String key) {
		_lock.lock();
		try {
			CLockHolder lockHolder = _mapLock.get(key);
			return lockHolder != null && lockHolder.isLockRead();
		}finally {
			_lock.unlock();
		}
	}
	/**
	 * Each key gets the full timeout separately; if any key fails, the locks already taken are
	 * released before the error is rethrown.
	 */
	public List<CLock> tryLock(Set<String> setKey, boolean write, long timeout) throws Exception{
		List<CLock> lstRet = new ArrayList<>();
		try {
			for(String key : setKey) {
				lstRet.add(tryLock(key, write, timeout));
			}
			return lstRet;
		}catch(Throwable err) {
			unlock(lstRet);
			ToolUtilities.throwException(err);
			return null;
		}
	}
	public int size() {
		_lock.lock();
		try {
			return _mapLock.size();
		}finally {
			_lock.unlock();
		}
	}
	/**
	 * Tries every lock even after failures; a key that is already unlocked is skipped silently,
	 * and other errors are gathered into one exception.
	 */
	public void unlock(Collection<CLock> locks) throws MultipleException {
		MultipleException mExp = new MultipleException("Failed to unlock some key");
		for(CLock lc : locks) {
			try {
				unlock(lc);
			}catch(NoLockException noLock) {
				
			}catch(Throwable err) {
				mExp.addException(err);
			}
		}
		if(mExp.hasChildException()) {
			throw mExp;
		}
	}
	/**
	 * A shallow copy: the map is new, but the holders are the same live objects.
	 */
	public Map<String, CLockHolder> getAllLocks(){
		_lock.lock();
		try {
			return new HashMap<String, CLockHolder>(_mapLock);
		}finally {
			_lock.unlock();
		}
	}
	public String toString() {
		_lock.lock();
		try {
			return "Count=" + this.size() + "\n" + ToolUtilities.logString(_mapLock, 100, true);
		}finally {
			_lock.unlock();
		}
	}
}
