/*
 * Remote interface with one method, test, that may throw RemoteException.
 */
package com.telrito.common.util.rmiCmd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface testIntf extends Remote {
	public String test(String s) throws RemoteException;
}
