/*
 * Starts a lightrmi registry on port 55662 and binds a ServerImpl there as "Service", the address
 * ClientTest looks up. It then prints the names bound in that registry.
 */
package com.telrito.lightrmi.test.normal;

import com.telrito.lightrmi.Naming;
import com.telrito.lightrmi.registry.LocateRegistry;
import com.telrito.lightrmi.test.normal.server.impl.ServerImpl;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;

public class ServerTest {

	public static void main(final String[] args) throws RemoteException, IOException, InterruptedException,
			AlreadyBoundException {
		LocateRegistry.createRegistry(55662);
		Naming.bind("rmi://127.0.0.1:55662/Service", new ServerImpl());
		System.out.println(Arrays.toString(Naming.list("rmi://127.0.0.1:55662")));
	}

}
