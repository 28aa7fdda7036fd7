/*
 * An operation lock that one thread owns at a time and can nest. Each lock call by the owner
 * pushes a message and each unlock pops one, and ownership ends when the stack empties. The
 * ReentrantLock only guards these fields for the duration of each call; it is not held while the
 * operation runs. Other threads are not blocked but get OpLockException with the newest message.
 * Node locks go through a StringLock, and lock returns only after no node lock remains.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class OpLock {
	protected ReentrantLock _lock = new ReentrantLock();
	protected Thread _lockThread = null;
	protected List<String> _lockMsgs = new ArrayList<String>();
	StringLock _nodeLock = new StringLock(1000);

	public static class OpLockException extends RuntimeException {
		public OpLockException() {
			super();
		}

		public OpLockException(String sMsg) {
			super(sMsg);
		}
	}

	/**
	 * 判断对象是否被锁，如果被锁，则抛出异常
	 */
	public void assertUnlocked() {
		_lock.lock();
		try {
			if (isLockedByOtherThread())
				throw new OpLockException(getLockMsg());
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * 获取其他线程的锁消息，未被其他线程锁定则返回空串
	 */
	public String peekLockMsg() {
		_lock.lock();
		try {
			if (!isLockedByOtherThread())
				return "";
			else
				return getLockMsg();
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * 
	 * @return 是否其他已经有其他线程锁定对象
	 */
	protected boolean isLockedByOtherThread() {
		return _lockThread != null && _lockThread != Thread.currentThread();
	}

	/**
	 * 锁定
	 */
	public void lock(String sMsg, long timeOut) throws TimeoutException {
		_lock.lock();
		try {
			if (isLockedByOtherThread())
				throw new OpLockException(getLockMsg()); // 其他线程已经锁定了
			_lockThread = Thread.currentThread();
			// The owning thread may call lock again; each call adds one message that a matching
			// unlock removes.
			_lockMsgs.add(sMsg);
		} finally {
			_lock.unlock();
		}

		long lStartTime = System.currentTimeMillis();
		while (_nodeLock.hasLock()) {
			ToolUtilities.sleep(10);
			// timeOut is in ms. With 2000, if node locks are still present after about 2 s, this
			// call's message is popped and TimeoutException is thrown.
			if (System.currentTimeMillis() - lStartTime > timeOut) {
				// Pops only the message pushed by this call, so an outer lock held by the same
				// thread stays in place.
				unlock();
				throw new TimeoutException("Time out to wait unlock all nodes");
			}
		}
	}

	/**
	 * 解锁
	 */
	public void unlock() {
		_lock.lock();
		try {
			// Calls from a thread that does not own the lock change nothing.
			if (_lockThread != Thread.currentThread())
				return;
			if (!_lockMsgs.isEmpty())
				_lockMsgs.remove(_lockMsgs.size() - 1);
			if (_lockMsgs.isEmpty())
				_lockThread = null;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * 获取最后一个锁消息，一般是最具体的消息
	 */
	public String getLockMsg() {
		_lock.lock();
		try {
			String sMsg = "";
			if (!_lockMsgs.isEmpty())
				sMsg = _lockMsgs.get(_lockMsgs.size() - 1);

			// With no messages, this returns the resource text followed by " : " and nothing else.
			return SrvRes.getString("Object is locked") + " : " + sMsg;
		} finally {
			_lock.unlock();
		}
	}

	public Thread getLockedThread() {
		_lock.lock();
		try {
			return _lockThread;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * 获取全部锁消息，消息所引用的是一个临时对象，和原有锁对象无引用
	 */
	public ArrayList<String> getAllLockMsg() {
		_lock.lock();
		try {
			String sMsg = "";
			if (_lockMsgs.isEmpty())
				return null;
			return new ArrayList<String>(_lockMsgs);
		} finally {
			_lock.unlock();
		}
	}

	public StringLock.LockObject lockNode(String node) throws TimeoutException {
		_lock.lock();
		try {
			// New node locks are refused while another thread holds the operation lock; unlockNode
			// does no such check.
			if (isLockedByOtherThread())
				throw new OpLockException(getLockMsg()); // 其他线程已经锁定了
			return _nodeLock.lockDN(node);
		} finally {
			_lock.unlock();
		}
	}

	public void unlockNode(String node) {
		_nodeLock.unlockIfExist(node);
	}
}
