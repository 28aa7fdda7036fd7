/*
 * Returns the nanoseconds one run of an F0 body takes, read with System.nanoTime.
 */
package com.telrito.lightrmi.test.benmarks;

import com.telrito.common.util.functions.F0;

public class Measure {
	public static long measure(F0 f) {
		long start = System.nanoTime();
		f.f();
		long end = System.nanoTime();
		return end - start;
	}
}
