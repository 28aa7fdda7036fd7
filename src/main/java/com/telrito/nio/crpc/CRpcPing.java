/*
 * Request subclass that CRpcProxyCaller sends with the ping timeout.
 */
package com.telrito.nio.crpc;

public class CRpcPing extends CRpcRequest {

  private static final long serialVersionUID = -8138770142334216875L;
}
