/*
 * Hands out the sun.misc.Unsafe instance obtained from UnSafeUtils.
 */
package com.telrito.common.util.concurrent;

import com.telrito.common.util.UnSafeUtils;

import sun.misc.Unsafe;

public final class ConcurrentUtils {
	private ConcurrentUtils() {
	}

	public static Unsafe getUnsafeInstance() {
		return UnSafeUtils.getUnsafe();
	}
}
