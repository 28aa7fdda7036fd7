/*
 * Starts a registry on port 55661, binds a BenchmarkPluginImpl under the name the client looks up,
 * checks that binding the same name again is rejected, and prints the names the registry lists.
 */
package com.telrito.lightrmi.test.benmarks;

import com.telrito.common.util.ThreadPool;
import com.telrito.lightrmi.Naming;
import com.telrito.lightrmi.registry.LocateRegistry;
import com.telrito.lightrmi.test.benmarks.server.impl.BenchmarkPluginImpl;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;

public class BenchMarksServerTest {
	public static void main(final String[] args) throws RemoteException, IOException, InterruptedException, AlreadyBoundException {

		ThreadPool tpool = ThreadPool.getInstance(0,200);
		tpool.setCacheTime(20000);

		LocateRegistry.createRegistry(55661);

		Naming.bind("rmi://127.0.0.1:55661/BenchmarkPlugin",new BenchmarkPluginImpl());
		
		// binding the same name twice must fail
		try {
			Naming.bind("rmi://127.0.0.1:55661/BenchmarkPlugin",new BenchmarkPluginImpl());
			// Printed only if the second bind succeeds; an AlreadyBoundException is the expected
			// outcome and is ignored.
			System.err.println("Run Error");
		} catch (AlreadyBoundException e) {
			
		}



		// The list call takes the registry URL without an object name.
		System.out.println(Arrays.toString(Naming.list("rmi://127.0.0.1:55661")));



	}
}
