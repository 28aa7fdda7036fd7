/*
 * Checked exception whose message prefixes a fixed cloning-error text to a description of the
 * failing field, element or value.
 */
package com.telrito.common.util.clone;

public class DeepCloneException extends Exception {
	private static final long serialVersionUID = 1264432458628318912L;

	public DeepCloneException(String object) {
		super("Error occurred during deep cloning : " + object);
	}

	public DeepCloneException(String object, Throwable err) {
		super("Error occurred during deep cloning : " + object, err);
	}
}
