package com.telrito.common.util;

import com.telrito.ms.tool.CmnUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A DN lock. 
 */

public class StringLock implements Serializable
{
	private static final long serialVersionUID = -4228763846379443462L;

	/**
	 * Named lock per string key, reentrant for the owning thread. _lock guards the map, and
	 * waiting threads block on the holder's LockObject.
	 */
	public StringLock(long defaultTimeOut)
	{
		_defaultTimeout = defaultTimeOut;
	}
	

	/** the default timeout interval. */ 
	long _defaultTimeout = 5000; // ms
	ReentrantLock  _lock = new ReentrantLock();
	
	
	/**
	 * Key is the DN (or any other locked string).
	 * Object is the LockObject
	 */
	
	Map<String,LockObject> sLockedRDN = new TreeMap<String,LockObject>();

	/**
	 * Shared instance behind lockGlobal, using the 5000 ms default timeout.
	 */
	public static StringLock _instance = new StringLock();

	public StringLock() {
	}

	@Override
	public String toString() {
		_lock.lock();
		try {
			return ToolUtilities.logString(sLockedRDN.values(), false);
		}finally {
			_lock.unlock();
		}
	}

	public boolean hasLock() {
		_lock.lock();
		try {
			return !sLockedRDN.isEmpty();
		}finally {
			_lock.unlock();
		}
	}

	public void clear() {
		_lock.lock();
		try {
			sLockedRDN.clear();
		}finally {
			_lock.unlock();
		}
	}

	public void setDefaultTimeout(long dftTimeOut) {
		_defaultTimeout = dftTimeOut;
	}

	public LockObject lockDN(String sRDN) throws TimeoutException{

		return lockDN(sRDN, _defaultTimeout);
	}
	
	/**
	 * The final "return null" is reached only if throwRuntimeException returns normally.
	 */
	public LockObject lockEx(String sRDN) {
		try {
			return lockDN(sRDN, _defaultTimeout);
		}catch(Exception err) {
			CmnUtil.throwRuntimeException(err);
			return null;
		}
	}

	
	public LockObject lockDN(String sRDN, long timeout) throws TimeoutException {
		return lockDN(sRDN,null,timeout);
	}
	
	public LockObject lockDN(String sRDN, String msg) throws TimeoutException {

		return lockDN(sRDN, msg, _defaultTimeout);
	}
	
	/**
	 * Use this function before you will change the dn. else other can't write to this dn
	 * REMEMBER to unlock in finally bracket. for example.
	 * <pre>
	 * LockObject lock = null;
	 * try{
	 * 	lock = stringLock.lockDN(RDN);
	 * 	.... operation;
	 * }finally {
	 *  if (lock != null) lock.unlock();
	 * }
	 * </pre>
	 * 
	 * @throws TimeoutException 
	 * @throws RuntimeException 
	 * 
	 */
	public LockObject lockDN(String sRDN, String msg, long timeout) throws TimeoutException
	{
		// Each round either creates the entry, adds a hold for the owner thread, or releases _lock
		// and waits on the current holder. Every successful call must be matched by one unlock.
		long lStart = System.currentTimeMillis();
		Thread currThread = Thread.currentThread();
		while(true) {
			LockObject currLockObj = null;
			_lock.lock();
			try {
				currLockObj = sLockedRDN.get(sRDN);
				if(currLockObj == null) {
					LockObject lockObj = new LockObject(this, sRDN);
					lockObj.setRootMessage(msg);
					sLockedRDN.put(sRDN, lockObj);
					return lockObj;
				}
				else if (currLockObj.getOwnThread() == currThread) {
					currLockObj.addLock();
					return currLockObj;
				}
			}finally {
				_lock.unlock();//解除锁定
			}

			// Give up once the timeout has passed
			if (timeout > 0 && System.currentTimeMillis() - lStart > timeout) {
				String sMsg = "Timed out to lock : "+sRDN+"(TimeOut="+timeout+"ms)\nThread:"+Thread.currentThread().getName();
				sMsg += "\nOwner Thread:"+ToolUtilities.printThreadMemo(currLockObj.getOwnThread());
				sMsg += "\nOwner Thread Stack:\n"+ToolUtilities.printThreadStacks(currLockObj.getOwnThread());
				sMsg += "\nCurrent Thread:\n"+ToolUtilities.printThreadMemo(Thread.currentThread())
						+ "\n"+ToolUtilities.printThreadStacks(Thread.currentThread())
						+ "\nWaiting : "+(System.currentTimeMillis() - lStart)+"ms";
				throw new TimeoutException(sMsg);
			}
			/**
			 * Wait on the current LockObject; its unlock notifies the waiters
			 */
			synchronized(currLockObj) {
				try {
					if (currLockObj._lockIndicator <= 0) {
						// Released before this thread got here; retry at once
						continue;
					}
					if (timeout<=0) {
						currLockObj.wait();
					}else {
						currLockObj.wait(Math.min(1000, timeout));
					}
				} catch (InterruptedException exp) {
					// An interrupt ends the attempt as a RuntimeException wrapping it.
					throw new RuntimeException(exp);
				}
			}
		}
	}
	
	
	//try lock ,if has locked ,then return false
	public boolean tryLock(String key) {
		this._lock.lock();
		try {
			LockObject exist = getLock(key);
			if(exist!=null) {
				return false;
			}else {
				try {
					this.lockDN(key);
					return true;
				} catch (TimeoutException exp) {
					//ignore
					return false;
				}
			}
		}finally {
			this._lock.unlock();
		}
	}




	protected void removeLock(String sRDN)
	{
		_lock.lock();
		try {
			if(sLockedRDN.containsKey(sRDN)) {
				sLockedRDN.remove(sRDN);
			}
		}finally {
			_lock.unlock();
		}
		
	}

	public boolean isLocked(String DN)
	{
		_lock.lock();
		try {
			return sLockedRDN.containsKey(DN);
		}finally {
			_lock.unlock();
		}
	}
	
	@SuppressWarnings("resource")
	public LockObject getLock(String DN)
	{
		_lock.lock();
		try {
			return sLockedRDN.get(DN);
		}finally {
			_lock.unlock();
		}
	}

	/**
	 * Drops one hold of the lock currently mapped to the key, whichever thread owns it.
	 */
	public void unlockIfExist(String sDN) {
		LockObject lock = null;
		_lock.lock();
		try {
			lock = sLockedRDN.get(sDN);
		}finally {
			_lock.unlock();
		}
		unlockIfExist(lock);
	}
	

	public static void unlock(LockObject lock) {
		if (lock != null) lock.unlock();
	}

	public static void unlockIfExist(LockObject lock) {
		if (lock != null) lock.unlockIfExist();
	}
	
	
	/**
	 * 用try catch finally 格式 
	 * LockObject lock = null;
	 * try {
			lock = ...
			.....			
	 * }finally {
			StringLock.unlock(lock);
	 * }
	 * 可能报告：可能出现资源泄露，需要在finally中关闭
	 * 解决方法:
	 *   在finally中增加如下代码增加无所是否归null的处理
	 *   if(lock!=null) {
	 *   	lock.close();
	 *   }
	 * 
	 */
	public static class LockObject  implements AutoCloseable
	{
		String _LockKey = null;
		StringLock _lockPool = null;
		Thread    _ownerThread = null;

		/**
		 * Hold count starts at 1 for the creating thread. The creation stack is kept for
		 * getLockStack.
		 */
		Throwable   _CurrentStack = null;
		protected int		_lockIndicator = 0;

		String		_rootMsg = null;

		/**
		 * Creates a lock held once by the current thread.
		 */
		protected LockObject(StringLock lockPool, String lockKey)
		{
			_lockPool = lockPool;
			_LockKey  = lockKey;
			_ownerThread = Thread.currentThread();
			_CurrentStack = new Exception("Lock here");

			_lockIndicator = 1;
		}

		public Thread getOwnThread() {
			return _ownerThread;
		}

		protected synchronized void addLock()
		{
			_lockIndicator ++;
		}

		public void unlock()
		{	
			release(true);
		}
		
		public void unlockIfExist() {
			release(false);
		}

		/**
		 * Takes one count off, under the pool's lock and this object's. A strict release below
		 * zero throws; otherwise a count already at zero is left alone.
		 */
		private void release(boolean strict) {
			_lockPool._lock.lock();
			try {
				synchronized(this) {
					// unlockIfExist does nothing once the count is zero.
					if(!strict && _lockIndicator<=0) return;
					_lockIndicator -- ;
					// Unlocking more often than the lock was taken throws.
					if(_lockIndicator < 0) {
						throw new RuntimeException("Bug: A lock was unlocked duplicated. "+toString());
					}
					// The key is removed before waiters are notified, so a woken thread finds it free when
					// it retries.
					if (_lockIndicator == 0)  {
						_lockPool.removeLock(_LockKey);
						notifyAll();
					}
				}
			}finally {
				_lockPool._lock.unlock();
			}
		}

		public String getLockStack() {

			return ToolUtilities.getExceptionStatck(_CurrentStack);

		}
		public String getMessage() {
			return _rootMsg;
		}

		public void setRootMessage(String msg)
		{
			_rootMsg = msg;
		}

		public String toString()
		{
			if (!ToolUtilities.isStringEmpty(_rootMsg)) {
				return "\""+ _LockKey +"\" is locked because :"+getMessage()+"\nby ["
					+_ownerThread.getName()+"(REF:"+_lockIndicator+")]";
			}else {
				return "\""+ _LockKey +"\" is locked by ["
					+_ownerThread.getName()+"(REF:"+_lockIndicator+")]";
			}
		}

		/**
		 * try-with-resources releases exactly one hold.
		 */
		@Override
		public void close() {
			unlock();
		}
	}

	/**
	 * Each round takes the same key twice to exercise reentry, then releases both in finally.
	 * Sleep is 0..9 times 10^p with p 0..3. For example 7 and p = 3 gives 7000 ms, beyond the 3000
	 * ms timeout, so other threads on that key time out.
	 */
	static class MyTestThread extends Thread
	{
		StringLock _lock = null;
		String _lockStr = null;
		public MyTestThread(String sName, String sLockStr, StringLock lock)
		{
			super(sName);
			_lock = lock;
			_lockStr = sLockStr;
		}
		public void run()
		{
			int iTestCount = 20;
			while(--iTestCount >= 0)
			{
				LockObject lock  = null , lock2 =null;
				try
				{
					lock = _lock.lockDN(_lockStr,3000);
					System.out.println(getName()+" get lock <"+_lockStr+">");
					int itime = (int)(Math.random() * 10);
					int p = Math.min(3, (int)(Math.random() * 10));
					for (int i=1; i<=p; i++) {itime *= 10;}
					System.out.println(getName()+" get lock <"+_lockStr+">. Then Sleep "+itime+"ms");

					 lock2 = _lock.lockDN(_lockStr,3000);

					ToolUtilities.sleep(itime);

					System.out.println(getName()+" release lock <"+_lockStr+">");
				} catch (TimeoutException exp) {
					System.err.println(getName()+" failed to get lock <"+_lockStr+">. Error : "+exp.getMessage());
				} finally{
					
					unlock(lock);
					unlock(lock2);
				}

				ToolUtilities.sleep(1);
			}
			System.out.println("QUIT ["+Thread.currentThread().getName()+"], Lock : "+_lock);
		}
	}

	/**
	 * Locks the key on the global lock, waiting at most the default timeout
	 * 
	 * @throws TimeoutException 
	 * @throws RuntimeException 
	 */
	public static LockObject lockGlobal(String key) throws TimeoutException {
		return _instance.lockDN(key);
	}

	/**
	 * 使用完后，调用
	 * StringLock.unlock(lock);
	 * @throws TimeoutException
	 * @throws RuntimeException
	 */
	public static LockObject lockGlobal(String key,long timeout) throws TimeoutException {
		return _instance.lockDN(key,timeout);
	}

	public static LockObject lockGlobal(String sRDN,String msg) throws TimeoutException
	{
		return _instance.lockDN(sRDN,msg);
	}


	public static LockObject lockGlobal(String key,String msg,long timeout) throws TimeoutException {
		return _instance.lockDN(key,msg,timeout);
	
	}
		

	public static void main(String[] args)
	{
		StringLock _NameLock = new StringLock();
		try
		{
			LockObject lock = _NameLock.lockDN("aaa");
			lock.unlock();
		} catch (TimeoutException e) {

		}catch(Throwable e) {
			throw e;
		}

		new MyTestThread("Test_Thread [01]","RDN=1",_NameLock).start();
		new MyTestThread("Test_Thread [02]","RDN=1",_NameLock).start();
		new MyTestThread("Test_Thread [03]","RDN=2",_NameLock).start();
	}
}
