/*
 * Serializable view of an rpc error that exposes the request ID and message type it belongs to.
 */
package com.telrito.nio.crpc.exception;

import java.io.Serializable;

public interface CRpcMsgExceptionIntf extends Serializable {

	public long getReqID();

	public byte getMsgType();

}
