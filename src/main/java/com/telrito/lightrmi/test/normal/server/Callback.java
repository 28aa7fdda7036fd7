/*
 * Remote interface that the server calls back with an Input argument.
 */
package com.telrito.lightrmi.test.normal.server;

import java.awt.Dimension;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Callback extends Remote {

	Dimension doSomething(Input inpit) throws RemoteException;

}
