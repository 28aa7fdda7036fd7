/*
 * RMI contract, bound under BindName, for triggering the service control's hotStart or stop from
 * another process.
 */
package com.telrito.common.util.appState;

import java.rmi.Remote;

public interface RemoteMonitor extends Remote {

	public static final String BindName = "RemoteMonitor";

	// 调用服务控制的hotStart操作
	public void hotStart() throws Exception;

	// 调用服务控制的stop操作
	public void stop() throws Exception;

}
