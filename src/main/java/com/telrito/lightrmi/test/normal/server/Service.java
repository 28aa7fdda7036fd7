/*
 * Remote operations that ClientTest calls: registering a callback, fetching a SubService, and two
 * calls that return a value.
 */
package com.telrito.lightrmi.test.normal.server;

import java.awt.Rectangle;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Service extends Remote {
	Rectangle addCallback(Callback c) throws RemoteException;

	SubService getSubService() throws RemoteException;

	int test(int y) throws RemoteException;

	Rectangle r() throws RemoteException;
}
