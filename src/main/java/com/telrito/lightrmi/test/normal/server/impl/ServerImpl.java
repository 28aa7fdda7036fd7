/*
 * Implements the remote Service and exports itself when it is built. addCallback calls the
 * client's callback back ten times, using an Input object built on the server. getSubService
 * creates and exports a new SubService on each call, and each one keeps its own call counter. test
 * and r compute their results locally.
 */
package com.telrito.lightrmi.test.normal.server.impl;

import com.telrito.lightrmi.server.RmiSystem;
import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.normal.server.Callback;
import com.telrito.lightrmi.test.normal.server.Input;
import com.telrito.lightrmi.test.normal.server.Service;
import com.telrito.lightrmi.test.normal.server.SubService;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

public class ServerImpl extends RemoteObject implements Service {
	private static final long serialVersionUID = -7330880064960456756L;

	public ServerImpl() throws RemoteException {
		UnicastRemoteObject.exportObject(this);
	}

	/**
	 * Serializable but never exported, unlike ServerImpl and SubServiceImpl.
	 */
	static abstract class Input1 implements Input, Serializable {
		private static final long serialVersionUID = -1880788043775532587L;
	}

	@Override
	public Rectangle addCallback(Callback c) throws RemoteException {
		System.out.println(RmiSystem.getClientHost());
		if (c == null)
			return new Rectangle();
		Input1 i = new Input1() {
			private static final long serialVersionUID = 6376451556646162023L;

			@Override
			public String getString() {
				// Appends 0 through 999 one after another, giving a string of 2890 characters: 10
				// one-digit numbers, 90 two-digit numbers and 900 three-digit numbers.
				StringBuilder sb = new StringBuilder();
				for (int ii = 0; ii < 1000; ii++)
					sb.append(ii);
				return sb.toString();
			}

			@Override
			public Point getArea() {
				return new Point(22, 33);
			}

		};
		// Each of these ten calls is a round trip to the client, and a RemoteException from any of
		// them aborts the rest.
		for (int j = 0; j < 10; j++)
			c.doSomething(i);
		return new Rectangle(1, 2, 3, 4);
	}

	@Override
	public int test(int y) throws RemoteException {
		return y * 2 + 1;
	}

	static abstract class SubServiceImpl extends RemoteObject implements SubService {
		private static final long serialVersionUID = -3767093526011279010L;

		protected SubServiceImpl() throws RemoteException {
			UnicastRemoteObject.exportObject(this);
		}
	}

	@Override
	public SubService getSubService() throws RemoteException {
		return new SubServiceImpl() {
			private static final long serialVersionUID = 3766164329808638337L;
			// Each SubService returned has its own counter.
			int a = 0;

			public int yo() throws RemoteException {
				a++;
				// The 10th, 20th and every later multiple-of-ten call throws. Every other call
				// returns 1234.
				if (a % 10 == 0)
					throw new RemoteException("Error");
				return 1234;
			}
		};
	}

	@Override
	public Rectangle r() throws RemoteException {
		return new Rectangle(3, 4, 5, 6);
	}
}
