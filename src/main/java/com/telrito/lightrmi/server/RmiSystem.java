/*
 * Binds the connection handler serving a request to the current thread through a ThreadLocal, and
 * keeps one Properties bag per socket in a static map shared by all threads and guarded by lock_.
 * The serving side calls setCurrentConnetion on the handling thread and
 * createCurrentSocketProperty for its socket; until both have run, the property getters return
 * null and the setter does nothing. removeCurrentSocket drops a bag and unsetCurrentConnetion
 * clears the thread binding. The address helpers read from the socket of the handler bound to the
 * calling thread.
 */
package com.telrito.lightrmi.server;

import com.telrito.common.util.MppContext;
import com.telrito.lightrmi.handler.ConnectionHandler;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class RmiSystem {

	/**
	 * Holds one handler per thread; it is null on a thread that never called setCurrentConnetion
	 * or after unsetCurrentConnetion.
	 */
	static ThreadLocal<ConnectionHandler> connectionHandler = new ThreadLocal<>();
	/**
	 * Shared by every thread and keyed by the socket object; every read and write of the map goes
	 * through lock_.
	 */
	static HashMap<Socket, Properties> socketProperties = new HashMap<>();

	static ReentrantLock lock_ = new ReentrantLock();

	/**
	 * Returns null when no handler is bound, its socket is null, or no bag was created for that
	 * socket. The bag returned is the live map entry, so changes made through it are seen by later
	 * callers on the same socket.
	 */
	public static Properties getCurrentSocketProperties() {
		ConnectionHandler c = getCurrentConnetion();
		if (c == null) {
			return null;
		}
		Socket s = c.getSocket();
		if (s == null) {
			return null;
		}
		lock_.lock();
		try {
			return socketProperties.get(s);
		} finally {
			lock_.unlock();
		}
	}

	public static Object getCurrentSocketProperty(String name) {
		Properties p = getCurrentSocketProperties();
		if (p == null) {
			return null;
		}
		return p.get(name);
	}

	/**
	 * Does nothing when the current socket has no bag, so the value is dropped rather than stored.
	 */
	public static void setCurrentSocketProperty(String name, Object v) {
		Properties p = getCurrentSocketProperties();
		if (p == null) {
			return;
		}
		p.put(name, v);
	}

	/**
	 * A second call for the same socket keeps the existing bag, so earlier properties survive. The
	 * socket is passed in rather than taken from the current thread.
	 */
	public static void createCurrentSocketProperty(Socket s) {
		if (s == null) {
			return;
		}
		lock_.lock();
		Properties p = null;
		try {
			p = socketProperties.get(s);
			if (p == null) {
				p = new Properties();
				socketProperties.put(s, p);
			}
		} finally {
			lock_.unlock();
		}
	}

	public static void removeCurrentSocket(Socket s) {
		if (s == null) {
			return;
		}
		lock_.lock();
		try {
			socketProperties.remove(s);
		} finally {
			lock_.unlock();
		}
	}

	public static ConnectionHandler getCurrentConnetion() {
		return connectionHandler.get();
	}

	public static void setCurrentConnetion(ConnectionHandler s) {
		connectionHandler.set(s);
	}

	public static void unsetCurrentConnetion() {
		connectionHandler.remove();
	}

	public static InetSocketAddress getLocalAddress() {
		ConnectionHandler connect = getCurrentConnetion();
		if (connect == null || connect.getSocket() == null) {
			return null;
		}
		return (InetSocketAddress) connect.getSocket().getLocalSocketAddress();
	}

	public static InetSocketAddress getClientAddress() {
		ConnectionHandler connect = getCurrentConnetion();
		if (connect == null || connect.getSocket() == null) {
			return null;
		}
		return (InetSocketAddress) connect.getSocket().getRemoteSocketAddress();
	}

	public static String getClientHost() {
		InetSocketAddress address = getClientAddress();
		if (address == null) {
			return null;
		}
		return address.getAddress().getHostAddress();
	}

	public static boolean isLightRmi() {
		// A JVM system property under the same key overrides the MppContext value, and only the
		// exact value "light" counts.
		String rmiType = System.getProperty(MppContext.CONFIG_RMI_TYPE, MppContext.getString(MppContext.CONFIG_RMI_TYPE));
		return "light".equals(rmiType);
	}
}
