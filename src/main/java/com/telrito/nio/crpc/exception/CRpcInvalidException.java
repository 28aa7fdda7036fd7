/*
 * Connection exception for invalid rpc input, built with or without the remote host and port.
 */
package com.telrito.nio.crpc.exception;

import com.telrito.common.nio.CNioConnectionException;

public class CRpcInvalidException extends CNioConnectionException {

	private static final long serialVersionUID = -5117351322612110553L;

	/**
	 * Used when no endpoint is known: host becomes "UNKNOWN" and port becomes -1.
	 */
	public CRpcInvalidException(String msg) {
		super(msg, "UNKNOWN", -1);
	}

	public CRpcInvalidException(String msg, String host, int port) {
		super(msg, host, port);
	}
}
