/*
 * Creates a java.rmi registry on port 1111 and binds RmiTestImpl there as "BenchmarkPlugin" for
 * RmiClientTest.
 */
package com.telrito.lightrmi.test.rmi;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public class ServerTest {

	public static void main(final String[] args)
			throws RemoteException, IOException, InterruptedException, AlreadyBoundException {
		LocateRegistry.createRegistry(1111);
		Naming.bind("rmi://127.0.0.1:1111/BenchmarkPlugin", new RmiTestImpl());
		// Keeps the main thread alive for 100000000 ms, about 27.8 hours.
		Thread.sleep(100000000L);
	}

}
