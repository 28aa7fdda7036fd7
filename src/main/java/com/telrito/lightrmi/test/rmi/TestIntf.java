/*
 * Remote calls that RmiClientTest benchmarks and that RmiTestImpl implements: identity checks, a
 * set transfer, plain int and void calls, and timed callbacks.
 */
package com.telrito.lightrmi.test.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

public interface TestIntf extends Remote {
	Set<String> getSet() throws RemoteException;

	int simpleInt(final int input) throws RemoteException;

	void simpleVoid(int input) throws RemoteException;

	String testCallback(final Callback c, final int callNum) throws RemoteException;

	boolean isIntfSame(TestIntf aa) throws RemoteException;

	TestIntf getIntfSame() throws RemoteException;
}
