package com.telrito.nio.crpc;

import java.rmi.RemoteException;

/**
 * A remote service that can be pinged to keep or check its connection.
 */
public interface Pingable {
	void ping() throws RemoteException;
}
