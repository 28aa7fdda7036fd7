/*
 * Server side of RemoteMonitor. The constructor exports the object through RmiFactory, and
 * setMBeanServer must be called before any remote call arrives. Each call then invokes the
 * matching no-argument operation on the service-control MBean whose name comes from AppStart.
 */
package com.telrito.common.util.appState;

import com.telrito.common.util.AppStart;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class RemoteMonitorImpl extends RemoteObject implements RemoteMonitor {

	private static final long serialVersionUID = -7757950973367746512L;
	MBeanServer server_;

	public RemoteMonitorImpl() throws RemoteException {
		RmiFactory.getInstance().UnicastRemoteObject(this);
	}

	public RemoteMonitorImpl setMBeanServer(MBeanServer server) {
		this.server_ = server;
		return this;
	}

	@Override
	public void hotStart() throws Exception {
		ObjectName scName = AppStart.getAppOBJNameServiceControlName();
		// Runs synchronously, so the remote caller waits for hotStart to finish and receives any
		// exception it throws.
		server_.invoke(scName, "hotStart", new Object[] {}, new String[] {});
	}

	@Override
	public void stop() throws Exception {
		ObjectName scName = AppStart.getAppOBJNameServiceControlName();
		// ServiceControl.stop exits the JVM, so it runs on a thread of its own and this call returns first.
		new Thread("External Stop Calling") {
			public void run() {
				try {
					server_.invoke(scName, "stop", new Object[] {}, new String[] {});
				} catch (Exception e) {
					// The remote caller has already returned by now, so a failure here can only be
					// printed.
					e.printStackTrace();
				}
			}
		}.start();
	}

}
