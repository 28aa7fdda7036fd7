/*
 * Connection exception for a lost rpc link that hands its message, host and port unchanged to the
 * parent connection exception.
 */
package com.telrito.nio.crpc.exception;

import com.telrito.common.nio.CNioConnectionException;

public class CRpcDisconnectException extends CNioConnectionException {

	private static final long serialVersionUID = -5117351322612110553L;

	public CRpcDisconnectException(String msg, String host, int port) {
		super(msg, host, port);
	}
}
