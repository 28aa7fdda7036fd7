/*
 * Prints the message with the milliseconds between construction and close, which suits
 * try-with-resources.
 */
package com.telrito.common.util;

public class TimeTicks implements AutoCloseable {
	String msg;
	long startTime;

	public TimeTicks(String msg) {
		this.msg = msg;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void close() throws Exception {
		print(startTime, System.currentTimeMillis());
	}

	public void print(long start, long end) {
		System.out.println(msg + " (" + (end - start) + "ms)");
	}
}
