/*
 * Turns a java.rmi.server.RemoteObject into a light RMI export. exportObject writes a
 * UnicastServerRef carrying the port into the object's ref field, then registers the object with
 * ObjectTable and returns that Target's stub. UnicastServerRef keeps and serialises only the port,
 * invokes methods reflectively and answers the stream-based RemoteRef calls with a
 * RemoteException.
 */
package com.telrito.lightrmi.server;

import com.telrito.common.util.concurrent.ConcurrentUtils;
import com.telrito.lightrmi.handler.ObjectTable;
import com.telrito.lightrmi.handler.Target;
import com.telrito.lightrmi.registry.LocateRegistry;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;

import sun.misc.Unsafe;

/**
 * Exports objects to the light RMI: the object gets a UnicastServerRef for the listening port and
 * an entry in the ObjectTable, whose stub is what travels to the other side.
 */
public class UnicastRemoteObject {

	/**
	 * refOffset is the offset of RemoteObject's field "ref", resolved once; if the field is
	 * missing, class initialisation fails with ExceptionInInitializerError.
	 */
	static final Unsafe UNSAFE = ConcurrentUtils.getUnsafeInstance();
	static final long refOffset;

	static {
		try {
			refOffset = UNSAFE.objectFieldOffset(RemoteObject.class.getDeclaredField("ref"));
		} catch (NoSuchFieldException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private UnicastRemoteObject() {
	}

	/**
	 * Exports on the port of the registry this process listens on (0 while it has none).
	 */
	public static Remote exportObject(Remote obj) throws RemoteException {
		// The listen port is read on each call, so objects exported before the registry listens
		// get port 0.
		return exportObject(obj, LocateRegistry.getListenPort());
	}

	/**
	 * Returns the stub of the object.
	 */
	public static Remote exportObject(Remote obj, int port) throws RemoteException {
		if (!(obj instanceof RemoteObject)) {
			throw new ExportException("not a RemoteObject: " + (obj == null ? null : obj.getClass().getName()));
		}
		RemoteObject ro = (RemoteObject) obj;
		// An object that already holds a UnicastServerRef keeps it, so exporting it again keeps
		// the first port.
		if (!(ro.getRef() instanceof UnicastServerRef)) {
			// Written straight at refOffset through Unsafe, with no access check.
			UNSAFE.putObject(ro, refOffset, new UnicastServerRef(port));
		}
		try {
			Target target = ObjectTable.exportObject(obj);
			return target.getStub();
		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException from ObjectTable becomes an ExportException that keeps it
			// as the cause.
			throw new ExportException("export failed", e);
		}
	}

	public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
		// A null from ObjectTable means the object was not in the table.
		if (ObjectTable.unexportObject(obj) == null) {
			throw new NoSuchObjectException("object not exported");
		}
		return true;
	}

	/**
	 * The reference an exported object holds: the port it is reachable on.
	 */
	public static class UnicastServerRef implements RemoteRef, Externalizable {
		private static final long serialVersionUID = 2856377216489917613L;

		int port;

		/**
		 * The public no-argument constructor lets Externalizable deserialisation create the
		 * object; readExternal then sets the port.
		 */
		public UnicastServerRef() {
		}

		public UnicastServerRef(int port) {
			this.port = port;
		}

		public int getPort() {
			return port;
		}

		@Override
		public Object invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception {
			// Exceptions thrown by the target arrive wrapped in InvocationTargetException, as
			// Method.invoke does.
			return method.invoke(obj, params);
		}

		@Override
		@Deprecated
		public RemoteCall newCall(RemoteObject obj, Operation[] op, int opnum, long hash) throws RemoteException {
			throw new RemoteException("not supported");
		}

		@Override
		@Deprecated
		public void invoke(RemoteCall call) throws Exception {
			throw new RemoteException("not supported");
		}

		@Override
		@Deprecated
		public void done(RemoteCall call) throws RemoteException {
		}

		@Override
		public String getRefClass(ObjectOutput out) {
			return null;
		}

		@Override
		public int remoteHashCode() {
			// Identity-based: two refs with the same port are neither equal nor hashed alike.
			return System.identityHashCode(this);
		}

		@Override
		public boolean remoteEquals(RemoteRef obj) {
			return obj == this;
		}

		@Override
		public String remoteToString() {
			return "UnicastServerRef[port=" + port + "]";
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The port is the only state written, and readExternal reads it back in the same
			// order.
			out.writeInt(port);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException {
			port = in.readInt();
		}
	}
}
