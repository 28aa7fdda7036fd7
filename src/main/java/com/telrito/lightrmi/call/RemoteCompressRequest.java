/*
 * Asks the peer to turn compression on or off. On the wire it is the Compress tag followed by the
 * flag and a call id.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoteCompressRequest extends IRemoteMessage {
	final boolean isCompress;

	long callId;

	public RemoteCompressRequest(boolean isCompress, long callID) {
		this.isCompress = isCompress;
		this.callId = callID;
	}

	public boolean isCompress() {
		return this.isCompress;
	}

	public long getCallID() {
		return this.callId;
	}

	// ********************** IO *********************
	@Override
	public void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException {
		// Writes tag, flag, then callId. readObject reads the same fields, flag then callId, after
		// the dispatcher has taken the tag. The filter is not used.
		out.write(Compress);
		out.writeBoolean(this.isCompress);
		out.writeLong(callId);
	}

	public static RemoteCompressRequest readObject(ObjectInput in) throws IOException {
		boolean c = in.readBoolean();

		long callId = in.readLong();

		return new RemoteCompressRequest(c, callId);
	}
}
