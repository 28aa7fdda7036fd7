/*
 * Maps each RmiRegistry operation onto the lightrmi library's Naming, LocateRegistry,
 * UnicastRemoteObject and RmiSystem classes, with one shared instance reached through getInstance.
 * Exports pass only the object, with no port or socket factory, so the auto-detect client socket
 * factory used by CommonRmi is never attached on this path. getClientHost is the only method that
 * does more than delegate.
 */
package com.telrito.jmxfw.util.rmi;

import com.telrito.lightrmi.Naming;
import com.telrito.lightrmi.registry.LocateRegistry;
import com.telrito.lightrmi.server.RmiSystem;
import com.telrito.lightrmi.server.UnicastRemoteObject;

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

/**
 * Same contract as CommonRmi but backed by com.telrito.lightrmi. RmiFactory picks it when
 * base.rmi.type is "light". Registry and exception types remain java.rmi ones.
 */
public class LightRmi implements RmiRegistry {

	static LightRmi instance = new LightRmi();

	public static LightRmi getInstance() {
		return instance;
	}

	@Override
	public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException, MalformedURLException {
		return Naming.lookup(name);
	}

	@Override
	public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException,
			MalformedURLException {
		Naming.bind(name, obj);
	}

	@Override
	public void unbind(String name) throws RemoteException, NotBoundException, AccessException, MalformedURLException {
		Naming.unbind(name);
	}

	@Override
	public void rebind(String name, Remote obj)
			throws RemoteException, AccessException, MalformedURLException {
		Naming.rebind(name, obj);
	}

	@Override
	public String[] list(String name) throws RemoteException, AccessException, MalformedURLException {
		return Naming.list(name);
	}

	@Override
	public Remote UnicastRemoteObject(RemoteObject obj) throws RemoteException {
		return UnicastRemoteObject.exportObject(obj);
	}

	@Override
	public boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
		return UnicastRemoteObject.unexportObject(obj, force);
	}

	@Override
	public Registry createRegistry(int port) throws RemoteException {
		return LocateRegistry.createRegistry(port);
	}

	@Override
	public Registry getRegistry(int port) throws RemoteException {
		return LocateRegistry.getRegistry(port);
	}

	@Override
	public String getClientHost() throws ServerNotActiveException {
		// RmiSystem reports the absence of an active remote call as null rather than by exception.
		// Null is therefore turned into ServerNotActiveException so callers see the same contract
		// as RemoteServer.getClientHost in CommonRmi.
		String r = RmiSystem.getClientHost();
		if (r == null) {
			throw new ServerNotActiveException();
		} else {
			return r;
		}
	}

}
