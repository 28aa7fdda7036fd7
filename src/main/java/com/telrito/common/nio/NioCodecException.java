/*
 * Checked exception for codec errors, with an optional message and cause.
 */
package com.telrito.common.nio;

public class NioCodecException extends Exception {

	public NioCodecException() {

	}

	public NioCodecException(String message) {
		super(message);
	}

	public NioCodecException(String message, Throwable cause) {
		super(message, cause);
	}
}
