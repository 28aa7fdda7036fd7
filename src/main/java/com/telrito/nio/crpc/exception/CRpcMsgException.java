/*
 * Checked exception that ties an error to one rpc request by its ID and message type, with or
 * without a cause; the decode and encode exceptions extend it.
 */
package com.telrito.nio.crpc.exception;

public class CRpcMsgException extends Exception implements CRpcMsgExceptionIntf {

	private static final long serialVersionUID = -5557783035738043730L;

	/**
	 * Package-private and set only by the constructors, so the values stay as given unless code in
	 * this package changes them.
	 */
	long reqID;
	byte type;

	public CRpcMsgException(long reqID, byte type, String msg) {
		super(msg);
		this.reqID = reqID;
		this.type = type;
	}

	public CRpcMsgException(long reqID, byte type, String msg, Throwable err) {
		super(msg, err);
		this.reqID = reqID;
		this.type = type;
	}

	public long getReqID() {
		return reqID;
	}

	public byte getMsgType() {
		return type;
	}
}
