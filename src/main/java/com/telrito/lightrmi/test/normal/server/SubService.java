/*
 * Remote interface with a single call that returns an int.
 */
package com.telrito.lightrmi.test.normal.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SubService extends Remote {
	int yo() throws RemoteException;
}
