/*
 * Remote contract the benchmark client calls through the registry; each method declares
 * RemoteException because each call crosses the connection.
 */
package com.telrito.lightrmi.test.benmarks.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

public interface BenchmarkPlugin extends Remote {

	int simpleInt(int a) throws RemoteException;

	void simpleVoid(int a) throws RemoteException;

	/**
	 * The server calls v back N times in each of its timed loops.
	 */
	String testCallback(Callback v,int N) throws RemoteException;
	
	Set<String> getSet() throws RemoteException;

	boolean isIntfSame(BenchmarkPlugin aa) throws RemoteException;
	
}
