/*
 * Remote contract the server calls on each client: deliver events, ping for liveness, and report
 * the GUID the client is registered under.
 */
package com.telrito.common.util.EventNotify;

import com.telrito.client.util.CmnEvent.CmnEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RmtEventListener extends Remote {
	void fireNotifications(CmnEvent evt) throws RemoteException;
	
	
	void fireNotifications(List<CmnEvent> evts) throws RemoteException;
	
	
	void ping() throws RemoteException;
	
	public String getGUID() throws RemoteException;
}
