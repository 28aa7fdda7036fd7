/*
 * Serves as the base of the wire messages. Each message starts with one tag byte, which readObject
 * reads and dispatches to the matching subclass reader, and each writeObject writes that tag
 * first. After reading, callers pass the protocol filter to afterRead so that messages carrying
 * filtered payloads can restore them.
 */
package com.telrito.lightrmi.call;

import com.telrito.lightrmi.handler.io.IProtocolFilter;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class IRemoteMessage {
	static final boolean DEBUG = false;

	public final static int Magic = 0x4A524D49;// 1246907721

	public final static short Version = 2;

	public final static byte StreamProtocol = 'K', SingleOpProtocol = 'L', MultiplexProtocol = 'M', ProtocolAck = 'N',
			ProtocolNack = 'O', Call = 'P', Return = 'Q', Ping = 'R', PingAck = 'S', Compress = 'V',
			CompressAck = 'W';

	public static IRemoteMessage readObject(ObjectInput in) throws IOException, ClassNotFoundException {
		// read returns -1 at end of stream, which becomes EOFException. Any tag without a case
		// below returns null and leaves that message's body unread.
		int protocol = in.read();
		switch (protocol) {
		case -1:
			throw new EOFException();
		case Call:
			return RemoteCall.readObject(in);
		case Return:
			return RemoteReturn.readObject(in);
		case Ping:
			return RemotePing.readObject(in);
		case PingAck:
			return RemotePingAck.readObject(in);
		case Compress:
			return RemoteCompressRequest.readObject(in);
		case CompressAck:
			return RemoteCompressResponse.readObject(in);
		}

		return null;
	}

	public IRemoteMessage() {
	}

	public abstract void writeObject(ObjectOutput out, IProtocolFilter handler) throws IOException;

	/**
	 * Does nothing by default; RemoteCall and RemoteReturn override it to undo the filter.
	 */
	public void afterRead(IProtocolFilter handler) throws IOException, ClassNotFoundException {

	}
}
