package com.telrito.nio.crpc;

/**
 * A call of a function on a callback held by the other side.
 */
public class CRpcCallbackReq extends CRpcRequest {
	private static final long serialVersionUID = 2906436713245913420L;

	String callbackUuid;

	public CRpcCallbackReq() {
	}

	public CRpcCallbackReq(String callbackUuid, String function, Object... params) {
		super(null, function, params);
		this.callbackUuid = callbackUuid;
	}

	public String getCallbackUuid() {
		return callbackUuid;
	}

	@Override
	public String toString() {
		return "CRpcCallbackReq(REQ=" + getReqID() + ", " + callbackUuid + "::" + getFunction() + ")";
	}
}
