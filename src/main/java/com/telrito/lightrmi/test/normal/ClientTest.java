package com.telrito.lightrmi.test.normal;

import com.telrito.lightrmi.Naming;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.normal.server.Callback;
import com.telrito.lightrmi.test.normal.server.Input;
import com.telrito.lightrmi.test.normal.server.Service;
import com.telrito.lightrmi.test.normal.server.SubService;

import java.awt.Dimension;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

public class ClientTest {

	static abstract class Callback1 extends RemoteObject implements Callback {
		private static final long serialVersionUID = -5735730292058660517L;

		/**
		 * Exporting in the constructor lets the server call back into this object across the
		 * connection, rather than receiving a copy of it.
		 */
		protected Callback1() throws RemoteException {
			UnicastRemoteObject.exportObject(this);
		}
	}

	public static void main(final String[] args) throws IOException, RemoteException, NotBoundException {

		Callback c = new Callback1() {
			private static final long serialVersionUID = 1130378029012613477L;

			@Override
			public Dimension doSomething(Input inpit) throws RemoteException {
				String string = inpit.getString();
				System.out.println("input=" + string);
				return new Dimension(22, 22);
			}
		};
		Service service = (Service) Naming.lookup("rmi://127.0.0.1:55662/Service");
		System.out.println("A");
		// The server uses this call to invoke doSomething ten times on c before it returns, so the
		// "input=" lines print before r() runs.
		service.addCallback(c);
		System.out.println(service.r());
		System.out.println("B");
		SubService subService = service.getSubService();
		System.out.println("C");
		// The server's SubService throws on every tenth call. Of 21 calls, the 10th and 20th print
		// stack traces, and the loop still goes on to finish.
		for (int i = 0; i < 21; i++) {
			try {
				System.out.println(subService.yo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		service.test(34);
		System.out.println("D");
	}

}
