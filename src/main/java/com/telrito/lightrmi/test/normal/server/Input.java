/*
 * Remote interface for the data that the server passes to a Callback.
 */
package com.telrito.lightrmi.test.normal.server;

import java.awt.Point;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Input extends Remote {

	Point getArea() throws RemoteException;

	String getString() throws RemoteException;

}
