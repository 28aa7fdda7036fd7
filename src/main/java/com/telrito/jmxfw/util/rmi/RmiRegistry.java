/*
 * Declares the RMI operations the rest of the code goes through, so the backing implementation can
 * be swapped. These cover exporting and unexporting objects, URL-name lookup and binding, creating
 * or locating a registry on a port, and finding the caller's host inside a remote call. CommonRmi
 * and LightRmi implement it directly, and RmiFactory implements it by forwarding to one of them.
 */
package com.telrito.jmxfw.util.rmi;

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

public interface RmiRegistry {

	/**
	 * Exports the object and returns what the backend's exportObject hands back, which in
	 * CommonRmi is the JDK stub.
	 */
	public Remote UnicastRemoteObject(RemoteObject obj)
			throws RemoteException;

	public boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException;

	public Remote lookup(String name)
			throws RemoteException, NotBoundException, AccessException, MalformedURLException;

	public void bind(String name, Remote obj)
			throws RemoteException, AlreadyBoundException, AccessException, MalformedURLException;

	public void unbind(String name) throws RemoteException, NotBoundException, AccessException, MalformedURLException;

	public void rebind(String name, Remote obj)
			throws RemoteException, AccessException, MalformedURLException;

	public String[] list(String name) throws RemoteException, AccessException, MalformedURLException;

	public Registry createRegistry(int port) throws RemoteException;

	public Registry getRegistry(int port) throws RemoteException;

	/**
	 * Throws ServerNotActiveException when the current thread is not serving a remote call;
	 * LightRmi maps a null host to this exception.
	 */
	public String getClientHost() throws ServerNotActiveException;
}
