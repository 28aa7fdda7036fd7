/*
 * Remote object declaring no remote methods; the constructor passes it to RmiFactory's
 * UnicastRemoteObject call, whose RemoteException propagates out of construction.
 */
package com.telrito.common.util.rmiCmd;

import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

/**
 * rmi命令响应接收
 *
 */
public class RmiCmdReceiverImpl extends RemoteObject implements RmiCmdRecieverIntf {
	private static final long serialVersionUID = -1534482447919385659L;

	public RmiCmdReceiverImpl() throws RemoteException {
		RmiFactory.getInstance().UnicastRemoteObject(this);
	}
}
