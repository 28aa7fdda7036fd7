/*
 * Checked exception carrying a message and, optionally, the underlying cause of a compile failure.
 */
package com.telrito.common.util.javac;

public class CodeCompileException extends Exception {
	private static final long serialVersionUID = 845839604446284694L;

	public CodeCompileException(final String msg) {
		super(msg);
	}

	public CodeCompileException(final String msg, Throwable err) {
		super(msg, err);
	}
}
