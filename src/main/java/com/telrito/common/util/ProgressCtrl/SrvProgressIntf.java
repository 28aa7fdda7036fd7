/*
 * Remote view that a client polls for a task's key, percent, detail, last message, alive state and
 * outcome, with setCancel to request cancellation.
 */
package com.telrito.common.util.ProgressCtrl;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SrvProgressIntf<T>  extends Remote {
	String getKey() throws RemoteException;
	
	int getPercent() throws RemoteException;

	Object getProcessDetail() throws RemoteException;

	void setCancel(boolean blCancel) throws RemoteException;

	T getResult() throws RemoteException;

	boolean isAlive() throws RemoteException;
 
	boolean isResultOK() throws RemoteException;
	
	String getLastLineMessage() throws RemoteException;
	
	Throwable getException() throws RemoteException;
}
