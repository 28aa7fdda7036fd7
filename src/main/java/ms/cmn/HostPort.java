/*
 * Holds a host and a port as one serializable value; the setters return this so they can be
 * chained, and toString joins them, e.g. "localhost:8080".
 */
package ms.cmn;

import java.io.Serializable;

/**
 * A host and a port.
 */
public class HostPort implements Serializable {
	private static final long serialVersionUID = 4373520146880233409L;

	String host;
	int port;

	public HostPort() {
	}

	public String getHost() {
		return host;
	}

	public HostPort setHost(String host) {
		this.host = host;
		return this;
	}

	public int getPort() {
		return port;
	}

	public HostPort setPort(int port) {
		this.port = port;
		return this;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
