/*
 * Bundles the outcome of a callback as a result object, a CRpcStackTracer and a Throwable error,
 * and implements CRpcContainerIntf and Serializable. Each setter returns this so calls can be
 * chained.
 */
package flutter.rpc;

import crpc.CRpcContainerIntf;

import java.io.Serializable;

public class WsCallbackResult implements CRpcContainerIntf,Serializable{

	private static final long serialVersionUID = -8862928231745222713L;
	
	Object result;
	
	CRpcStackTracer tracer;
	
	Throwable error;

	public Object getResult() {
		return result;
	}

	public WsCallbackResult setResult(Object result) {
		this.result = result;
		return this;
	}

	public CRpcStackTracer getTracer() {
		return tracer;
	}

	public WsCallbackResult setTracer(CRpcStackTracer tracer) {
		this.tracer = tracer;
		return this;
	}

	public Throwable getError() {
		return error;
	}

	public WsCallbackResult setError(Throwable error) {
		this.error = error;
		return this;
	}
	
}
