package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * event queue
 *
 * @param <T>
 */
public class CmnQueue<T> implements Comparator<T> {

	/**
	 * data
	 */
	List<T> _data = null;
	/**
	 * data size
	 */
	volatile int _cnt = 0;

	/*
	 * Main lock guarding all access
	 */
	private ReentrantLock _lock = null;

	/*
	 * Condition for waiting takes
	 */
	private Condition _notEmpty = null;

	/**
	 * Items are kept fully sorted by compare(), so every pop takes the head of that order. For
	 * CmnRunnable that is the item compareNormal ranks greatest.
	 */
	public CmnQueue() {
		this._data = new LinkedList<T>();

		this._lock = new ReentrantLock();
		this._notEmpty = _lock.newCondition();
	}

	/**
	 * push data
	 * 
	 * @param data
	 */
	public void push(T data) {
		_lock.lock();
		try {
			this._data.add(data);
			// _cnt is a lock-free hint only; a pushed null raises it, but pops never lower it for
			// a null. size() resyncs it.
			this._cnt++;

			// The whole list is resorted on every push. Collections.sort is stable, so equal items
			// keep their push order.
			this.resort();

			// Signal a waiting take
			_notEmpty.signal();
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * resort queue
	 */
	public void resort() {
		// The lock is reentrant, which lets push call this while already holding it.
		_lock.lock();
		try {
			Collections.sort(_data, this);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * get data
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public T pop() throws InterruptedException {
		_lock.lockInterruptibly();
		try {
			// wait until the queue holds at least one item
			try {
				while (this._data.isEmpty()) {
					// A loop rather than an if, so spurious wakeups or an item taken by another
					// popper send the thread back to waiting.
					_notEmpty.await();
				}

				T data = this._data.remove(0);
				if (data != null)
					_cnt--;
				return data;
			} catch (InterruptedException ie) {
				// propagate to a non-interrupted thread
				_notEmpty.signal();
				// The signal above passes on a wakeup this interrupted waiter may have used up, so
				// another taker still sees the item.
				throw ie;
			}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * pop data, if timeout throw time out exception
	 * 
	 * @param lTime
	 * @return
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	public T pop(long lTime) throws InterruptedException, TimeoutException {
		_lock.lockInterruptibly();
		try {
			// wait until the queue holds at least one item
			try {
				while (_data.isEmpty()) {
					// lTime restarts on each wakeup without an item, so the total wait can exceed
					// lTime.
					if (!_notEmpty.await(lTime, TimeUnit.MILLISECONDS))
						throw new TimeoutException();
				}
				T data = _data.remove(0);
				if (data != null)
					_cnt--;

				return data;
			} catch (InterruptedException ie) {
				// propagate to a non-interrupted thread
				_notEmpty.signal();
				throw ie;
			}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * pop data without waiting, return null if the queue is empty
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public T popImmediat() throws InterruptedException {
		_lock.lockInterruptibly();
		try {
			if (_data.isEmpty()) {
				// A null result is ambiguous: the queue was empty, or a null was pushed.
				return null;
			}

			T data = _data.remove(0);
			if (data != null)
				_cnt--;

			return data;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * @return number of elements currently queued.
	 */
	public int size() {
		_lock.lock();
		try {
			_cnt = _data.size();
			return _cnt;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * getVolatile size
	 * 
	 * @return
	 */
	public int getVolatileSize() {
		// Read without the lock; it may lag the list or drift after null pushes.
		return _cnt;
	}

	/**
	 * remove an item, return true if contains item<br>
	 * otherwise return false
	 * 
	 * @param data
	 * @return
	 */
	public boolean remove(T data) {
		_lock.lock();
		try {
			// not contains
			if (!_data.remove(data))
				return false;

			// minus one
			_cnt--;

			return true;
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * return true if contains the object <br>
	 * otherwise return false
	 * 
	 * @return
	 */
	public boolean contains(T data) {
		_lock.lock();
		try {
			return this._data.contains(data);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * return all elements
	 * 
	 * @return
	 */
	public List<T> peekAll() {
		_lock.lock();
		try {
			return new ArrayList<T>(_data);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * return all elements
	 * 
	 * @return
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	public List<T> peekAllAndWait(long lTime) throws InterruptedException, TimeoutException {
		_lock.lockInterruptibly();
		try {
			// wait until the queue holds at least one item
			while (_data.isEmpty()) {
				if (!_notEmpty.await(lTime, TimeUnit.MILLISECONDS))
					throw new TimeoutException();
			}
			return new ArrayList<T>(_data);
		} catch (InterruptedException ie) {
			// propagate to a non-interrupted thread
			_notEmpty.signal();
			throw ie;
		} finally {
			_lock.unlock();
		}
	}

	public int indexOf(T obj) {
		_lock.lock();
		try {
			return this._data.indexOf(obj);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * clear all element
	 */
	public void clear() {
		_lock.lock();
		try {
			_data.clear();
			_cnt = 0;
		} finally {
			_lock.unlock();
		}
	}

   @Override
    public int compare(T o1, T o2) {

	   // A ClassCastException can come from compareTo when the two Comparable items are of
	   // different types. Otherwise the string forms are compared, and null shows as "null".
	   if( o1 != null && (o1 instanceof Comparable)
			   && o2 != null && (o2 instanceof Comparable))
	   {
			@SuppressWarnings("rawtypes")
			Comparable oo1 = (Comparable)o1 ;
			@SuppressWarnings("rawtypes")
			Comparable oo2 = (Comparable)o2 ;
			return oo1.compareTo(oo2);
	   }


        return  ToolUtilities.compareString(o1 +"" , "" + o2);
    }

   public static void main(String[] args) {
	   // The list allows duplicates, so pushing r1 twice leaves two entries.
	   CmnQueue<CmnRunnable> aa = new CmnQueue<CmnRunnable>() ;

	   CmnRunnable r1 = new CmnRunnable("lala") {
		@Override
		public void run() {

		}
	};


	   aa.push(r1);
	   aa.push(r1);
    }
}
