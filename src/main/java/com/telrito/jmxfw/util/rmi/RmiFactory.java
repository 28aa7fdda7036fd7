/*
 * Gives the rest of the code a single RMI entry point. It picks one RmiRegistry backend once, when
 * the class is initialised, and forwards every call to it. The choice comes from the system
 * property named by MppContext.CONFIG_RMI_TYPE, falling back to the loaded settings. Only the
 * value light selects LightRmi; anything else, including null, selects CommonRmi. Settings
 * therefore have to be loaded before RmiFactory is first touched. Unexport calls can optionally be
 * logged together with the caller's stack.
 */
package com.telrito.jmxfw.util.rmi;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;

import java.net.MalformedURLException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.ServerNotActiveException;

public class RmiFactory implements RmiRegistry {

	/**
	 * Created during class initialisation, so the backend stays fixed for the life of the JVM and
	 * later property changes have no effect.
	 */
	static RmiFactory instance = new RmiFactory();

	final RmiRegistry current;

	private RmiFactory() {
		// a system property first, else the loaded settings (clients like ProcessStop only load them)
		String rmiType = System.getProperty(MppContext.CONFIG_RMI_TYPE, MppContext.getString(MppContext.CONFIG_RMI_TYPE));
		if ("light".equals(rmiType)) {
			current = LightRmi.getInstance();
		} else {
			current = CommonRmi.getInstance();
		}
	}

	public static RmiFactory getInstance() {
		return instance;
	}

	@Override
	public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException, MalformedURLException {
		return current.lookup(name);
	}

	@Override
	public void bind(String name, Remote obj) throws RemoteException, MalformedURLException, AlreadyBoundException,
			AccessException {
		current.bind(name, obj);
	}

	@Override
	public void unbind(String name) throws RemoteException, NotBoundException, MalformedURLException, AccessException {
		current.unbind(name);
	}

	@Override
	public void rebind(String name, Remote obj) throws RemoteException, MalformedURLException, AccessException {
		current.rebind(name, obj);
	}

	@Override
	public String[] list(String name) throws RemoteException, AccessException, MalformedURLException {
		return current.list(name);
	}

	@Override
	public Remote UnicastRemoteObject(RemoteObject obj) throws RemoteException {
		return current.UnicastRemoteObject(obj);
	}

	/**
	 * Off by default and volatile, so a switch made on one thread is seen by unexport calls on
	 * others. The warning is written before delegating, so it appears even when the unexport
	 * itself fails.
	 */
	static volatile boolean _recordExportLog = false;

	public static boolean isRecordExportLog() {
		return _recordExportLog;
	}

	public static void setRecordExportLog(boolean recordExportLog) {
		RmiFactory._recordExportLog = recordExportLog;
	}

	@Override
	public boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
		if (isRecordExportLog()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Unexport Object : ").append(obj).append("(").append(force).append(")");
			sb.append(ToolUtilities.getCurrentStack());
			ToolUtilities.warning("Rmi Factory", sb.toString());
		}
		return current.unexportObject(obj, force);
	}

	@Override
	public Registry createRegistry(int port) throws RemoteException {
		return current.createRegistry(port);
	}

	@Override
	public Registry getRegistry(int port) throws RemoteException {
		return current.getRegistry(port);
	}

	@Override
	public String getClientHost() throws ServerNotActiveException {
		return current.getClientHost();
	}

}
