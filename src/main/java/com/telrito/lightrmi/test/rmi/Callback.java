/*
 * Remote callback with one-string and many-string overloads.
 */
package com.telrito.lightrmi.test.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Callback extends Remote {

	void callback(String input) throws RemoteException;

	void callback(String... input) throws RemoteException;
}
