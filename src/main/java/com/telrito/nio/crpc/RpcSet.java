package com.telrito.nio.crpc;

import crpc.CRpcContainerIntf;

import java.util.Collection;
import java.util.HashSet;

/**
 * A set whose items may be callbacks when it crosses a CRPC connection.
 */
public class RpcSet<E> extends HashSet<E> implements CRpcContainerIntf {
	private static final long serialVersionUID = 3420905453787931548L;

	public RpcSet() {
	}

	public RpcSet(Collection<? extends E> items) {
		super(items);
	}
}
