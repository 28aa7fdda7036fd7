/*
 * Returns the outcome of a call: whether it threw, the returned value or exception, and the callId
 * of the call it answers. Outgoing instances start decompressed, and writeObject passes ret
 * through the filter's prepareWrite. readObject builds instances with deCompressed false, and
 * afterRead restores ret through prepareRead exactly once.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoteReturn extends IRemoteMessage{
	long callId;

	Object ret;

	boolean throwing;

	/**
	 * The initializer is always overwritten by the constructor.
	 */
	transient volatile boolean deCompressed=false;

	public RemoteReturn(final boolean throwing, final Object ret, final long callId) {
		// A plain value given here is taken as already unfiltered.
		this(throwing, ret, callId, true);
	}

	public RemoteReturn(final boolean throwing, final Object ret, final long callId,
			boolean deCompressed) {

		this.throwing = throwing;
		this.ret = ret;
		this.callId = callId;
		this.deCompressed = deCompressed;

	}

	public long getCallID() {
		return callId;
	}

	public Object getReturn() {
		return this.ret;
	}

	public boolean isThrowing() {
		return this.throwing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer r = new StringBuffer();
		r.append(this.throwing).append("|");
		r.append(this.ret == null ? null : this.ret.toString());
		r.append("<--").append(this.callId);
		return r.toString();
	}

	// ************* IO *********************

	@Override
	public void writeObject(ObjectOutput out, IProtocolFilter protocl) throws IOException {
		out.write(Return);
		out.writeBoolean(this.throwing);
		// The payload comes before callId here, unlike RemoteCall; readObject reads in this same
		// order.
		out.writeObject(protocl.prepareWrite(this.ret));
		out.writeLong(this.callId);
	}

	public static RemoteReturn readObject(ObjectInput in) throws IOException, ClassNotFoundException {
		boolean throwing = in.readBoolean();
		Object ret = in.readObject();
		long callId = in.readLong();
		return new RemoteReturn(throwing, ret, callId,false);
	}
	
	@Override
	public void afterRead(IProtocolFilter handler) throws IOException, ClassNotFoundException {
		if (!this.deCompressed) {
			// Replaces the filtered payload in place and marks it done, so a second afterRead call
			// leaves ret untouched.
			this.ret = handler.prepareRead(this.ret);
			this.deCompressed = true;
		}
	}
}
