/*
 * Callback contract the test server invokes on client objects, passing a value to echo and a wait
 * time.
 */
package com.telrito.nio.crpc.test;

import crpc.CRpcCallbackIntf;

public interface TestCRpcCallbackIntf extends CRpcCallbackIntf {

	public Object testCallback(Object o, long waitTime);

}
