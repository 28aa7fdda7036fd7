/*
 * Writes shell messages to standard output as given, without adding line breaks.
 */
package com.telrito.common.util;

public class ShellInfoLogger implements ShellLogger {
	@Override
	public void print(String msg) {
		System.out.print(msg);
	}

}
