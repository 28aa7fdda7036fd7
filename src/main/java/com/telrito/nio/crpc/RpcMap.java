package com.telrito.nio.crpc;

import crpc.CRpcContainerIntf;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values may be callbacks when it crosses a CRPC connection.
 */
public class RpcMap<V> extends HashMap<String, V> implements CRpcContainerIntf {
	private static final long serialVersionUID = -5236012417826411531L;

	public RpcMap() {
	}

	public RpcMap(Map<String, ? extends V> map) {
		super(map);
	}
}
