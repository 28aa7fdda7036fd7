/*
 * Remote contract shared by the test client and server: an echo, a non-serializable result, a
 * callback round trip, and a call that passes callbacks inside an RpcList, an RpcMap and an
 * RpcHolder. ping comes from Pingable.
 */
package com.telrito.nio.crpc.test;

import com.telrito.nio.crpc.Pingable;
import com.telrito.nio.crpc.RpcList;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcPair;

import java.rmi.RemoteException;

public interface TestCRpcIntf extends Pingable {

	public Object test(Object o);

	public Object testUnserial();

	/**
	 * callbackTimes and delay control the server's background calls to clientIntf.
	 */
	public TestCRpcCallbackIntf testCallback(TestCRpcCallbackIntf clientIntf, int callbackTimes, long delay) throws RemoteException;

	public RpcPair<TestCRpcCallbackIntf, TestCRpcCallbackIntf> testComplex(RpcList<TestCRpcCallbackIntf> lst, RpcMap<TestCRpcCallbackIntf> map, RpcHolder rpcHolder);
}
