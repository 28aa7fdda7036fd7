/*
 * Test callback that a client hands to the server: testCallback waits for the given time, then
 * realExecuteCallback prints and echoes the argument. Subclasses override realExecuteCallback to
 * change what is printed.
 */
package com.telrito.nio.crpc.test;

import com.telrito.common.util.ToolUtilities;

import crpc.BasicCallback;
import crpc.Transport;

import java.io.Serializable;

public class TestCRpcCallbackImpl extends BasicCallback implements TestCRpcCallbackIntf, Serializable {

	private static final long serialVersionUID = -2961200543175113101L;
	/**
	 * Transient, so Java serialization drops it; when it is null, the printout has no name prefix.
	 */
	transient String name;

	@Transport
	String extValue1;

	@Transport
	int extValue2;

	@Transport
	public Object objTest;

	public TestCRpcCallbackImpl() {

	}

	public TestCRpcCallbackImpl(String name) {
		this.name = name;
	}

	/**
	 * Polls in 100 ms sleeps until waitTime has passed, so 250 ms takes about three sleeps; a
	 * waitTime of zero or below skips the wait.
	 */
	public Object testCallback(Object o, long waitTime) {

		long time = System.currentTimeMillis();
		while (System.currentTimeMillis() - time < waitTime) {
			ToolUtilities.sleep(100);
		}
		return realExecuteCallback(o);
	}

	public Object realExecuteCallback(Object o) {
		System.out.println((name == null ? "" : "[This Name=" + name + "]") + "Callback by server : " + o);
		return o;
	}

	public String getExtValue1() {
		return extValue1;
	}

	public void setExtValue1(String extValue1) {
		this.extValue1 = extValue1;
	}

	public int getExtValue2() {
		return extValue2;
	}

	public void setExtValue2(int extValue2) {
		this.extValue2 = extValue2;
	}
}
