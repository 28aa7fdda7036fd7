package com.telrito.nio.crpc;

import crpc.CRpcContainerIntf;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A named list whose items may be callbacks when it crosses a CRPC connection.
 */
public class RpcList<E> extends ArrayList<E> implements CRpcContainerIntf {
	private static final long serialVersionUID = -2101563373385216530L;

	String name;

	public RpcList() {
	}

	@SafeVarargs
	public RpcList(String name, E... items) {
		this.name = name;
		if (items != null) {
			Collections.addAll(this, items);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
