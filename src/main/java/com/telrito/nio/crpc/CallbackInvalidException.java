/*
 * Checked exception that carries only a message, with no cause.
 */
package com.telrito.nio.crpc;

public class CallbackInvalidException extends Exception
{
	private static final long serialVersionUID= -8113758746363717297L;

	public CallbackInvalidException(String msg)
	{
		super(msg);
	}

}
