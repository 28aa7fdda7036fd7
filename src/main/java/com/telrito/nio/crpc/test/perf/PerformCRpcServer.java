/*
 * Registers a TestCRpcImpl under the TestCRpcIntf class name, then serves it on port 8088 until
 * startBlock returns, and exits.
 */
package com.telrito.nio.crpc.test.perf;

import com.telrito.nio.crpc.CRpcServer;
import com.telrito.nio.crpc.test.TestCRpcImpl;
import com.telrito.nio.crpc.test.TestCRpcIntf;

public class PerformCRpcServer {

	public static void main(String[] args) throws Exception {
		// Registration comes before the server is built, so the service name is already registered
		// when startBlock begins serving.
		CRpcServer.registService(TestCRpcIntf.class.getName(), new TestCRpcImpl());
		CRpcServer srv = new CRpcServer(8088);
		srv.startBlock(4, 5);

		System.exit(0);
	}

}
