package com.telrito.common.util.EventNotify;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The registration side of EvtNotifySender that clients reach by RMI.
 */
public interface EvtNotifySenderIntf extends Remote {

	/** Name the server binds the sender under (ServiceObjectFactory or RMI registry). */
	public static final String SERVICE_NAME = "SERVICE_EVENT_NOTIFY";

	void registListener(RmtEventListener lsnr) throws RemoteException;

	EvtPollerIntf registPoller(String sGUID) throws RemoteException;

	void unregistListener(String sGUID) throws RemoteException;
}
