/*
 * Wraps an encode failure with a fixed message, keeping the request ID and message type.
 */
package com.telrito.nio.crpc.exception;

public class CRpcEncodeException extends CRpcMsgException {

	public CRpcEncodeException(long reqID, byte type, Throwable err) {
		super(reqID, type, "Failed to encode data package", err);
	}

}
