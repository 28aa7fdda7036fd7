/*
 * Carries the reply to a callback: the request id it answers, an untyped result object and a
 * CRpcStackTracer of trace rows. setStackTracer returns this for chaining, while the other setters
 * return void.
 */
package flutter.rpc;

import cson.core.CsonPojo;

import flutter.coder.annt.NullSafe;

public class CRpcCallbackRsp extends CsonPojo {
	
	private static final long serialVersionUID = 5268402680266137568L;

	@NullSafe
	public long reqId;

	public Object result;

	public CRpcStackTracer stackTracer;

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public CRpcStackTracer getStackTracer() {
		return stackTracer;
	}

	public CRpcCallbackRsp setStackTracer(CRpcStackTracer stackTracer) {
		this.stackTracer = stackTracer;
		return this;
	}

}
