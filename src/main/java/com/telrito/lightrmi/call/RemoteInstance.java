/*
 * Identifies a remote object by host name, port and instance id, and serves as a key through
 * equals, hashCode and compareTo, none of which look at className. Only host, port and id go on
 * the wire, so a read instance gets a placeholder class name. The hash is computed once and cached
 * in a transient field, and clear drops the cache.
 */
package com.telrito.lightrmi.call;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoteInstance implements Comparable<RemoteInstance> {
	static final boolean DEBUG = false;

	protected final String hostName;
	protected final int port;
	protected final long instanceId;
	protected final String className;

	public RemoteInstance(String hostName, int port, String className, long instanceId) {
		super();
		if (hostName == null) {
			// Defaulting keeps hostName non-null, which equals, hashCode and compareTo rely on.
			hostName = "localhost";
		}
		this.hostName = hostName;
		this.port = port;
		this.instanceId = instanceId;

		this.className = className;
	}

	public int getPort() {
		return port;
	}

	public long getInstanceID() {
		return instanceId;
	}

	public String getHostName() {
		return hostName;
	}

	public void clear() {
		this.hashCode = null;
	}

	/**
	 * The fields it is built from are final, so the cached value stays valid; clear only forces a
	 * recomputation.
	 */
	transient Integer hashCode = null;

	@Override
	public int hashCode() {
		if (hashCode == null) {
			// With id 1 and port 80: Long(1).hashCode() is 1, 1*13+80 = 93, then 93*13 plus the
			// host name's hash. int overflow simply wraps.
			hashCode = new Long(this.getInstanceID()).hashCode() * 13 + this.port;
			hashCode = hashCode * 13 + hostName.hashCode();
		}
		return hashCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof RemoteInstance))
			return false;
		RemoteInstance ri = (RemoteInstance) obj;
		return this.getInstanceID() == ri.getInstanceID() && this.port == ri.port
				&& this.hostName.equals(ri.hostName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(RemoteInstance obj) {
		// Orders by port, then instance id, then host name, the same fields equals uses. A null
		// argument ranks below this instance.
		if (obj == null || !(obj instanceof RemoteInstance))
			return 1;
		else {
			RemoteInstance ri = obj;
			{
				long port1 = this.port;
				long port2 = ri.port;
				if (port1 != port2) {
					if (port1 < port2) {
						return -1;
					} else {
						return 1;
					}
				}
			}
			{
				long id1 = this.getInstanceID();
				long id2 = ri.getInstanceID();
				if (id1 != id2) {
					if (id1 < id2) {
						return -1;
					} else {
						return 1;
					}
				}
			}

			return this.hostName.compareTo(ri.hostName);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer r = new StringBuffer("[").append(this.hostName).append(":").append(this.port)
				.append("-->");
		r.append(instanceId).append("]");
		return r.toString();
	}

	public RemoteInstance getLocalRemoteInstance() {
		return this;
	}

	public boolean isLocal() {
		return true;
	}

	@Override
	public Object clone() {
		// The copy starts with an empty hash cache.
		return new RemoteInstance(hostName, port, className, instanceId);
	}

	// ********************* IO *********************
	public void writeObject(ObjectOutput out) throws IOException {
		// className is not written. writeUTF throws UTFDataFormatException if the encoded host
		// name exceeds 65535 bytes.
		out.writeUTF(this.hostName);
		out.writeInt(this.port);
		out.writeLong(this.instanceId);
	}

	public static RemoteInstance readObject(ObjectInput in) throws IOException {
		// Stands in for the unsent class name; no other field depends on it.
		String className = "not debug";
		String hostName = in.readUTF();
		int port = in.readInt();
		long instanceId = in.readLong();
		return new RemoteInstance(hostName, port, className, instanceId);
	}
}
