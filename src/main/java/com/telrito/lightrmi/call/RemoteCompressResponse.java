/*
 * Carries a compression flag and a call id under the CompressAck tag, laid out like
 * RemoteCompressRequest.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoteCompressResponse extends IRemoteMessage {
	final boolean isCompress;
	long callId;

	public RemoteCompressResponse(boolean isCompress, long callID) {
		this.isCompress = isCompress;
		this.callId = callID;
	}

	public boolean isCompress() {
		return this.isCompress;
	}

	/**
	 * Returns false for every instance of this message.
	 */
	public boolean isCanBeCompressed() {
		return false;
	}

	public long getCallID() {
		return callId;
	}

	// ********************** IO *********************
	@Override
	public void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException {
		// Writes tag, flag, callId; readObject reads back the flag and callId in that order once
		// the tag has been consumed.
		out.write(CompressAck);
		out.writeBoolean(isCompress);
		out.writeLong(callId);
	}

	public static RemoteCompressResponse readObject(ObjectInput in) throws IOException {
		boolean c = in.readBoolean();

		long callId = in.readLong();
		return new RemoteCompressResponse(c, callId);
	}
}
