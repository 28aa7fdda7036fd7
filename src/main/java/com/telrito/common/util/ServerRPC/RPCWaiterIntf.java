/*
 * Remote callback: the executing side pushes status and result through notifySignal, status can be
 * polled, and destroyThis unexports it.
 */
package com.telrito.common.util.ServerRPC;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 基于RMI的远程阻塞等待通知接口
 */
public interface RPCWaiterIntf extends Remote {

	public void notifySignal(String sStatus, RpcResult result) throws RemoteException;

	public String getStatus() throws RemoteException;

	public void destroyThis(boolean force) throws RemoteException;

}
