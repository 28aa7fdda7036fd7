/*
 * Copies either all of a collection or a window of its elements, in iteration order, into a
 * collection of a requested class. constructClazz builds the target by reflection and range0 fills
 * it. rangeNoError turns range0's reflective failures into an unchecked exception. rangeDatas
 * fills the same way but gets its result from a caller-supplied factory instead of reflection. A
 * request for everything is startrecord 0 with recordnum Integer.MAX_VALUE; if the input's class
 * is then exactly the requested one, the input itself is returned and shared with the caller.
 */
package com.telrito.common.util.collections;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public abstract class CollectionsTools {

	/**
	 * Prefers a public constructor taking an int, passing num as the capacity, and otherwise uses
	 * the public no-arg constructor; the assert is only checked when assertions are enabled.
	 */
	public static <E, T extends Collection<E>> T constructClazz(Class<T> clazz, int num) throws ReflectiveOperationException {
		assert !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers());
		Constructor<T> c;
		try {
			c = clazz.getConstructor(int.class);
		} catch (NoSuchMethodException e) {
			c = null; // no capacity constructor: the no-arg one below
		}
		return c != null ? c.newInstance(num) : clazz.newInstance();
	}
	public static <E, T extends Collection<E>> T range0(Class<T> clazz, Collection<E> inDatas, int startrecord, int recordnum) throws ReflectiveOperationException {

		T result;
		if (startrecord == 0 && recordnum == Integer.MAX_VALUE) {
			// Exact class identity is required, so a subclass of clazz is still copied rather than
			// returned.
			if (clazz == inDatas.getClass()) {
				result = (T) inDatas;
			} else {
				result = constructClazz(clazz, inDatas.size());
				result.addAll(inDatas);
			}
		} else {
			result = constructClazz(clazz, inDatas.size());
			long i = 0;
			// Computed in long so that startrecord 5 with recordnum Integer.MAX_VALUE cannot
			// overflow; with startrecord 2 and recordnum 3, iMax is 5 and indices 2, 3 and 4 are
			// kept.
			long iMax = (long) startrecord + recordnum;
			// Iteration stops at iMax, so elements past the window are never visited.
			for (Iterator<E> it = inDatas.iterator(); it.hasNext() && i < iMax; i++) {
				E e = it.next();
				// the records before startrecord are skipped
				if (i >= startrecord) result.add(e);
			}
		}
		return result;
	}

	public static <E, T extends Collection<E>> T rangeNoError(Class<T> clazz, Collection<E> inDatas, int startrecord, int recordnum) {
		try {
			return range0(clazz, inDatas, startrecord, recordnum);
		} catch (ReflectiveOperationException e) {
			// Only the message is carried over, not the original exception as a cause.
			throw new InvalidParameterException(e.getMessage());
		}
	}

	public static <E, T extends Collection<E>> T rangeDatas(Class<T> clazz, Collection<E> inDatas, int startrecord, int recordnum, Function<Integer, T> createResultFunc) {

		T result;
		if (startrecord == 0 && recordnum == Integer.MAX_VALUE) {
			if (clazz == inDatas.getClass()) {
				result = (T) inDatas;
			} else {
				// The factory gets the full input size as its argument, even when only a window is
				// copied below.
				result = createResultFunc.apply(inDatas.size());
				result.addAll(inDatas);
			}
		} else {
			result = createResultFunc.apply(inDatas.size());
			long i = 0;
			long iMax = (long) startrecord + recordnum;
			for (Iterator<E> it = inDatas.iterator(); it.hasNext() && i < iMax; i++) {
				E e = it.next();
				// the records before startrecord are skipped
				if (i >= startrecord) result.add(e);
			}
		}
		return result;
	}
}
