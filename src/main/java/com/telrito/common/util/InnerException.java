package com.telrito.common.util;

/**
 * Unchecked carrier of a checked exception through code that cannot throw it (lambdas); the
 * catcher unwraps it with getCause().
 */
public class InnerException extends RuntimeException {
	private static final long serialVersionUID = 4187745326195405127L;

	public InnerException(Throwable cause) {
		super(cause);
	}
}
