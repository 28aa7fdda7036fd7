/*
 * Request that carries only a callback uuid, set by the constructor or the setter.
 */
package com.telrito.nio.crpc;

public class CRpcReleaseCallback extends CRpcRequest {
	public CRpcReleaseCallback(String uuid){
		callbackUuid = uuid;
	}
	private static final long serialVersionUID = -8138770142334216875L;

	String callbackUuid;

  public String getCallbackUuid() {
    return callbackUuid;
  }

  public void setCallbackUuid(String callbackUuid) {
    this.callbackUuid = callbackUuid;
  }

}
