/*
 * Implements the RmiRegistry contract on the standard JDK RMI. Naming operations go straight to
 * java.rmi.Naming with URL-form names, registries come from LocateRegistry, and objects are
 * exported through UnicastRemoteObject on an anonymous port. A single shared instance is reached
 * through getInstance. When auto-detect is switched on in the settings, each exported object
 * carries a client socket factory built once per instance from the server's own address list.
 * Clients then try those addresses before falling back to the host named in the stub.
 */
package com.telrito.jmxfw.util.rmi;

import java.net.MalformedURLException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

public class CommonRmi implements RmiRegistry {

	static CommonRmi instance = new CommonRmi();

	public static CommonRmi getInstance() {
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
	public void rebind(String name, Remote obj) throws RemoteException, AccessException, MalformedURLException {
		Naming.rebind(name, obj);
	}

	@Override
	public String[] list(String name) throws RemoteException, AccessException, MalformedURLException {
		return Naming.list(name);
	}

	/**
	 * Built when the shared instance is constructed during class initialisation, so the local
	 * addresses and conf/rmi_ip_list.conf are read at that moment and not again.
	 */
	RmiAutoClientSocketFactory _srvClientFactory = RmiAutoClientSocketFactory.createOnServer();

	@Override
	public Remote UnicastRemoteObject(RemoteObject obj) throws RemoteException {
		// The switch is read on every export, so changing the setting only affects later exports.
		// Port 0 lets the runtime choose a port, and the null server factory keeps default server
		// sockets.
		if (RmiAutoClientSocketFactory.isEnable()) {
			return UnicastRemoteObject.exportObject(obj, 0, _srvClientFactory, null);
		} else {
			return UnicastRemoteObject.exportObject(obj, 0);
		}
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
		return RemoteServer.getClientHost();
	}

}
