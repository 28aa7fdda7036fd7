/*
 * Remote interface the client exports so the server can call it back with one string or several.
 */
package com.telrito.lightrmi.test.benmarks.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Callback extends Remote {

	void callback(String v) throws RemoteException;

	void callback(String... v) throws RemoteException;
}
