package com.caucho.hessian.test;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Fixture of TestSerialize: a small remote service whose Remote interface Util.buildProxy gives
 * to the proxies the test serializes.
 */
public class Test2Impl implements Test2, Serializable {
	private static final long serialVersionUID = 2967427380129337624L;

	@Override
	public String echo(String text) {
		return text;
	}
}

interface Test2 extends Remote {
	String echo(String text) throws RemoteException;
}
