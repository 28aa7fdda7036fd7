/*
 * Sends a ping tagged Ping that carries an int id and a fixed 32-byte payload holding the values 0
 * to 31.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemotePing extends IRemoteMessage {
	private byte[] payload = new byte[32];
	private int id = 0;

	public RemotePing(int i) {
		id = i;
		for (int j = 0; j < payload.length; j++)
			payload[j] = (byte) (j & 0xFF);
	}

	public int getId() {
		return id;
	}

	@Override
	public void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException {
		out.write(Ping);
		out.writeInt(id);
		out.write(payload);
	}

	public static RemotePing readObject(ObjectInput in) throws IOException {
		int id = in.readInt();

		byte[] payload = new byte[32];
		// The 32 bytes are consumed to keep the stream aligned but then discarded; the constructor
		// rebuilds the same fixed pattern.
		in.readFully(payload);
		return new RemotePing(id);
	}
}
