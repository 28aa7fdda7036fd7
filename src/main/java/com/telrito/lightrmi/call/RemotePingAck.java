/*
 * Has no body: the message is only the PingAck tag byte, so readObject reads nothing more.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemotePingAck extends IRemoteMessage {
	public RemotePingAck() {
	}

	@Override
	public void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException {
		out.write(PingAck);
	}

	public static RemotePingAck readObject(ObjectInput in) throws IOException {
		return new RemotePingAck();
	}
}
