/*
 * Receives shell output text one message at a time through print.
 */
package com.telrito.common.util;

public interface ShellLogger {
	public void print(String msg);
}
