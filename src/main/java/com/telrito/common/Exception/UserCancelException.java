/*
 * Checked exception signalling a user-cancelled operation, always with the same fixed message.
 */
package com.telrito.common.Exception;

public class UserCancelException extends Exception {
	private static final long serialVersionUID = 1286844810829107074L;
	
	public UserCancelException() {
		super("User canel operation");
	}
}
