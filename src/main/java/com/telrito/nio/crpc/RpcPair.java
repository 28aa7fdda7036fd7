package com.telrito.nio.crpc;

import crpc.CRpcContainerIntf;

/**
 * Two values, either of which may be a callback when the pair crosses a CRPC connection.
 */
public class RpcPair<L, R> implements CRpcContainerIntf {
	private static final long serialVersionUID = -4795427311540233312L;

	L left;
	R right;

	public RpcPair() {
	}

	public RpcPair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public void setLeft(L left) {
		this.left = left;
	}

	public R getRight() {
		return right;
	}

	public void setRight(R right) {
		this.right = right;
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}
