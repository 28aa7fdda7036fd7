/*
 * Server-side test service. It echoes objects, logs pings with the caller's address, returns a
 * non-serializable object and exercises callbacks. testCallback starts a thread that calls the
 * client's callback repeatedly and returns a server-built callback at once. testComplex invokes
 * callbacks found in a list, a map and a holder, then returns two server-built callbacks as a
 * pair.
 */
package com.telrito.nio.crpc.test;

import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CRpcServer;
import com.telrito.nio.crpc.RpcList;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcPair;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

public class TestCRpcImpl implements TestCRpcIntf, Serializable {

	private static final long serialVersionUID = -3480150752368463433L;

	/**
	 * Does not implement Serializable, so Java serialization of an instance fails with
	 * NotSerializableException.
	 */
	public static class TestUnSerial {

	}

	@Override
	public void ping() {
		System.out.println("Ping by client : " + CRpcServer.getCurrentRemoteAddress());
	}

	@Override
	public Object test(Object o) {
		return o;
	}

	@Override
	public TestCRpcCallbackIntf testCallback(final TestCRpcCallbackIntf clientIntf, final int callbackTimes, final long delay) throws RemoteException {
		// The callbacks run on a separate thread, so the caller gets retServer before any callback
		// happens.
		new Thread() {
			public void run() {
				long time = System.currentTimeMillis();
				// Waits in 100 ms steps until delay ms have passed; a delay of 0 starts at once.
				while (System.currentTimeMillis() - time < delay) {
					ToolUtilities.sleep(100);
				}

				// i advances only after a successful call, and the first failure ends the thread;
				// with callbackTimes 3 and a failure on the second call, only one callback
				// completes.
				for (int i = 0; i < callbackTimes;) {
					try {
						clientIntf.testCallback("I'm from server : " + ToolUtilities.logString(ToolUtilities.getCurrentIPList(), false), 0);
						ToolUtilities.sleep(100);
						i++;
					} catch (Throwable err) {
						CmnUtil.err("|-------------- CALL BACK ERROR ---------------|");
						err.printStackTrace();
						CmnUtil.err("|-------------- QUIT CALL BACK ---------------|");
						return;
					}
				}
			}
		}.start();

		TestCRpcCallbackFromServer retServer = new TestCRpcCallbackFromServer();
		retServer.setExtValue1("I'm from server callback : " + this.getClass());
		retServer.setExtValue2(-8888);

		return retServer;
	}

	@Override
	public RpcPair<TestCRpcCallbackIntf, TestCRpcCallbackIntf> testComplex(RpcList<TestCRpcCallbackIntf> lst, RpcMap<TestCRpcCallbackIntf> map, RpcHolder rpcHolder) {

		if (lst != null) {
			for (TestCRpcCallbackIntf c : lst) {
				if (c != null) {
					CmnUtil.out("RPC-LIST-" + c);
					// A wait time of -1 makes the client-side testCallback skip its wait loop.
					c.testCallback("Call by server", -1);
				}
			}
		}

		if (map != null) {
			for (Map.Entry<String, TestCRpcCallbackIntf> ent : map.entrySet()) {
				CmnUtil.out("RPC-MAP-" + ent.getKey());

				if (ent.getValue() != null) {
					ent.getValue().testCallback("Call from server in a MAP", -1);
				}
			}
		}

		if (rpcHolder != null) {
			CmnUtil.out("Execute RPC Holder : " + rpcHolder);
			rpcHolder.getIntf().testCallback("Call from server HIDE in : " + rpcHolder, -1);
		}

		// The two returned callbacks differ only in the (1) or (2) suffix of extValue1.
		TestCRpcCallbackFromServer retServer1 = new TestCRpcCallbackFromServer();
		retServer1.setExtValue1("I'm from server callback : " + this.getClass() + "(1)");

		TestCRpcCallbackFromServer retServer2 = new TestCRpcCallbackFromServer();
		retServer2.setExtValue1("I'm from server callback : " + this.getClass() + "(2)");

		return new RpcPair<TestCRpcCallbackIntf, TestCRpcCallbackIntf>(retServer1, retServer2);
	}

	@Override
	public Object testUnserial() {
		return new TestUnSerial();
	}
}
