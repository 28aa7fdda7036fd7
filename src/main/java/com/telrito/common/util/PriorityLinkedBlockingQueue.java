/*
 * Holds elements as sequence-numbered nodes in a PriorityQueue guarded by one ReentrantLock. Its
 * notEmpty and notFull conditions are signalled by enqueue and dequeue, the only places elements
 * enter or leave apart from remove. The comparator breaks ties on the sequence number, which gives
 * equal elements their first-in-first-out order. Capacity checks and the insert after them happen
 * under the same lock, so another thread cannot slip in between.
 */
package com.telrito.common.util;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A bounded blocking queue that hands out the element the comparator puts first; elements that
 * compare equal leave in the order they came. put() waits while the queue is full.
 */
public class PriorityLinkedBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {
	private static final class Node<E> {
		final E item;
		final long seq;

		Node(E item, long seq) {
			this.item = item;
			this.seq = seq;
		}
	}

	private final int capacity;
	private final PriorityQueue<Node<E>> heap;
	/**
	 * Next arrival number; changed only in enqueue, under the lock.
	 */
	private long seq = 0;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	private final Condition notFull = lock.newCondition();

	public PriorityLinkedBlockingQueue(int capacity, Comparator<? super E> comparator) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("capacity must be positive: " + capacity);
		}
		this.capacity = capacity;
		// Example: equal items A (seq 3) and B (seq 5) fall back to seq, so A leaves first.
		this.heap = new PriorityQueue<>((a, b) -> {
			int c = comparator.compare(a.item, b.item);
			return c != 0 ? c : Long.compare(a.seq, b.seq);
		});
	}

	private void enqueue(E e) {
		heap.add(new Node<>(e, seq++));
		// One element was added, so one waiting take or poll is woken.
		notEmpty.signal();
	}

	private E dequeue() {
		E e = heap.poll().item;
		notFull.signal();
		return e;
	}

	@Override
	public boolean offer(E e) {
		if (e == null) {
			throw new NullPointerException();
		}
		lock.lock();
		try {
			if (heap.size() >= capacity) {
				return false;
			}
			enqueue(e);
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void put(E e) throws InterruptedException {
		if (e == null) {
			throw new NullPointerException();
		}
		lock.lockInterruptibly();
		try {
			// Rechecked in a loop after each wakeup, since another producer may take the freed
			// slot first.
			while (heap.size() >= capacity) {
				notFull.await();
			}
			enqueue(e);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		if (e == null) {
			throw new NullPointerException();
		}
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			while (heap.size() >= capacity) {
				if (nanos <= 0) {
					return false;
				}
				// awaitNanos returns the time left, so several wakeups share one budget. A timeout
				// of zero or less fails at once when the queue is full, and poll below does the
				// same when it is empty.
				nanos = notFull.awaitNanos(nanos);
			}
			enqueue(e);
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public E take() throws InterruptedException {
		lock.lockInterruptibly();
		try {
			while (heap.isEmpty()) {
				notEmpty.await();
			}
			return dequeue();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		lock.lockInterruptibly();
		try {
			while (heap.isEmpty()) {
				if (nanos <= 0) {
					return null;
				}
				nanos = notEmpty.awaitNanos(nanos);
			}
			return dequeue();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public E poll() {
		lock.lock();
		try {
			return heap.isEmpty() ? null : dequeue();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public E peek() {
		lock.lock();
		try {
			return heap.isEmpty() ? null : heap.peek().item;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int size() {
		lock.lock();
		try {
			return heap.size();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int remainingCapacity() {
		// The lock is released before the subtraction, so the answer may already be out of date
		// when used.
		return capacity - size();
	}

	@Override
	public boolean remove(Object o) {
		lock.lock();
		try {
			for (Iterator<Node<E>> it = heap.iterator(); it.hasNext();) {
				// A null o matches nothing. The first equal item the heap iterator meets is
				// removed, which is not necessarily the first in priority.
				if (it.next().item.equals(o)) {
					it.remove();
					notFull.signal();
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int drainTo(Collection<? super E> c) {
		return drainTo(c, Integer.MAX_VALUE);
	}

	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		lock.lock();
		try {
			int n = 0;
			while (n < maxElements && !heap.isEmpty()) {
				// Goes through dequeue, so items leave in priority order and each one frees a slot
				// for a waiting producer; a maxElements of zero moves nothing.
				c.add(dequeue());
				n++;
			}
			return n;
		} finally {
			lock.unlock();
		}
	}

	/** A snapshot, in no particular order. */
	@Override
	public Iterator<E> iterator() {
		lock.lock();
		try {
			// Copied under the lock; removing through the returned iterator changes only the copy.
			List<E> lst = new ArrayList<>(heap.size());
			for (Node<E> n : heap) {
				lst.add(n.item);
			}
			return lst.iterator();
		} finally {
			lock.unlock();
		}
	}
}
