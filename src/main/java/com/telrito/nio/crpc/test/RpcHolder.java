/*
 * Rpc container that holds a named callback interface; the test server reaches the callback
 * through getIntf, and toString returns the name.
 */
package com.telrito.nio.crpc.test;

import crpc.CRpcContainer;

@CRpcContainer
@SuppressWarnings("serial")
public class RpcHolder {

	String name = "Rpc Holder";

	TestCRpcCallbackIntf _rmtIntf;

	public RpcHolder(String name, TestCRpcCallbackIntf rmtIntf) {
		this.name = name;
		this._rmtIntf = rmtIntf;
	}

	public TestCRpcCallbackIntf getIntf() {
		return _rmtIntf;
	}

	public String toString() {
		return name;
	}
}
