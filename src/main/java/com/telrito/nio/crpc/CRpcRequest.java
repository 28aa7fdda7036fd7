/*
 * Carries one remote call under a request id: a class name, a function name, parameters and an
 * optional context map. Each new object takes the next value of a static counter, so ids rise in
 * creation order; setReqID can overwrite one.
 */
package com.telrito.nio.crpc;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A remote call: function of the service className with its parameters.
 */
public class CRpcRequest implements CRpcMsgIntf {
	private static final long serialVersionUID = -3185484720451392725L;

	/**
	 * Shared by this class and its subclasses. incrementAndGet adds before it returns, so the
	 * first request gets 1.
	 */
	static final AtomicLong _reqSeq = new AtomicLong(0);

	/**
	 * Runs for both constructors, so every new object uses up an id, even one that setReqID later
	 * replaces.
	 */
	long reqID = _reqSeq.incrementAndGet();
	String className;
	String function;
	Object[] params;
	Map<String, Object> context;

	public CRpcRequest() {
	}

	public CRpcRequest(String className, String function, Object... params) {
		this.className = className;
		this.function = function;
		this.params = params;
	}

	@Override
	public long getReqID() {
		return reqID;
	}

	public void setReqID(long reqID) {
		this.reqID = reqID;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public void setContext(Map<String, Object> context) {
		this.context = context;
	}

	@Override
	public String toString() {
		// Uses the runtime class name, so a subclass without its own toString prints its own name.
		return getClass().getSimpleName() + "(REQ=" + reqID + ", " + className + "::" + function + ")";
	}
}
