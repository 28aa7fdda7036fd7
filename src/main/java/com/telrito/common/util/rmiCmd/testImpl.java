/*
 * Remote implementation whose test sleeps 10 seconds, then returns a greeting, so test("7") yields
 * "hello 7".
 */
package com.telrito.common.util.rmiCmd;

import com.telrito.common.util.ToolUtilities;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

public class testImpl extends RemoteObject implements testIntf {
	private static final long serialVersionUID = -9182679996372215123L;

	public testImpl() throws RemoteException {
		RmiFactory.getInstance().UnicastRemoteObject(this);
	}

	@Override
	public String test(String s) {
	    ToolUtilities.sleep(10 * 1000);
		return "hello " + s;
	}
}
