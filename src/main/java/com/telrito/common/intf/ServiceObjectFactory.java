/*
 * Remote interface for looking up remote services by name, plus a no-op ping that callers use to
 * check the server can be reached.
 */
package com.telrito.common.intf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ServiceObjectFactory extends Remote {	
	public Remote getService(String ServiceName) throws RemoteException;
	static final String RRVISION_NAME_INTF = "RRVISION_NAME_INTF";
	public void ping() throws RemoteException;
}
