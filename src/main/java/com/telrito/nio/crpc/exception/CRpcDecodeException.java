/*
 * Wraps a decode failure, prefixing the channel message to the text and keeping the request ID and
 * message type.
 */
package com.telrito.nio.crpc.exception;

public class CRpcDecodeException extends CRpcMsgException {

	public CRpcDecodeException(String channelMsg, long reqID, byte msgType, Throwable err) {
		super(reqID, msgType, "Failed to decode rpc data package : " + channelMsg, err);
	}

}
