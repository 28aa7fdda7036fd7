/*
 * Callback built on the server and returned to the client; invoking it prints a fixed notice and
 * echoes the argument.
 */
package com.telrito.nio.crpc.test;

public class TestCRpcCallbackFromServer extends TestCRpcCallbackImpl {

	private static final long serialVersionUID = -5685990245435521826L;

	@Override
	public Object realExecuteCallback(Object o) {
		System.out.println("This Callback is created in server, send to client, invoked by client : " + o);
		return o;
	}
}
