/*
 * Remote operations on progress objects held in a server-side registry; every call names its
 * progress by key, and the server resolves that key before reading or changing the progress.
 */
package com.telrito.common.util.ProgressCtrl.rpc;

import com.telrito.nio.crpc.Pingable;

import java.rmi.RemoteException;

public interface CRpcProgressClient extends Pingable {

	public int getPercent(String key);

	public void setCancel(String key, boolean isCanceld);

	public Object getResult(String key);

	public Object getProcessDetail(String key) throws RemoteException;

	public boolean isAlive(String key);

	public boolean isResultOK(String key);

	public String getLastLineMessage(String key);

	public Throwable getException(String key);

	/**
	 * 主动销毁服务端进度
	 */
	public void destroy(String key);

}
