package com.telrito.lightrmi;

import com.telrito.lightrmi.registry.LocateRegistry;

import java.net.MalformedURLException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

/**
 * java.rmi.Naming over the light RMI registries: names are "rmi://host:port/name" or
 * "//host:port/name"; a missing host is the local one, a missing port 1099.
 */
public final class Naming {

	private Naming() {
	}

	public static Remote lookup(String name) throws NotBoundException, MalformedURLException, RemoteException {
		ParsedName p = parse(name);
		Remote r = registry(p).lookup(p.name);
		// The registry's lookup may answer null, and that is reported the same way as an unknown
		// name.
		if (r == null) {
			throw new NotBoundException(p.name);
		}
		return r;
	}

	public static void bind(String name, Remote obj)
			throws AlreadyBoundException, MalformedURLException, RemoteException {
		ParsedName p = parse(name);
		registry(p).bind(p.name, obj);
	}

	public static void unbind(String name) throws RemoteException, NotBoundException, MalformedURLException {
		ParsedName p = parse(name);
		registry(p).unbind(p.name);
	}

	public static void rebind(String name, Remote obj) throws RemoteException, MalformedURLException {
		ParsedName p = parse(name);
		registry(p).rebind(p.name, obj);
	}

	/**
	 * The bound names, each as a "//host:port/name" URL.
	 */
	public static String[] list(String name) throws RemoteException, MalformedURLException {
		ParsedName p = parse(name);
		String prefix = "//" + (p.host == null ? "" : p.host) + ":" + p.port + "/";
		String[] names = registry(p).list();
		for (int i = 0; i < names.length; i++) {
			names[i] = prefix + names[i];
		}
		return names;
	}

	private static Registry registry(ParsedName p) throws RemoteException {
		return LocateRegistry.getRegistry(p.host, p.port);
	}

	private static class ParsedName {
		String host;
		/**
		 * Stays 1099 when the host part has no colon.
		 */
		int port = 1099;
		String name;
	}

	private static ParsedName parse(String str) throws MalformedURLException {
		if (str == null) {
			throw new MalformedURLException("null name");
		}
		String s = str;
		// The "rmi:" scheme is optional and matched case-insensitively; what follows it must start
		// with "//".
		if (s.regionMatches(true, 0, "rmi:", 0, 4)) {
			s = s.substring(4);
		}
		if (!s.startsWith("//")) {
			throw new MalformedURLException("invalid URL String: " + str);
		}
		s = s.substring(2);
		ParsedName p = new ParsedName();
		int slash = s.indexOf('/');
		String hostPort = slash < 0 ? s : s.substring(0, slash);
		p.name = slash < 0 ? "" : s.substring(slash + 1);
		int colon = hostPort.lastIndexOf(':');
		if (colon >= 0) {
			try {
				p.port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new MalformedURLException("invalid port in URL String: " + str);
			}
			hostPort = hostPort.substring(0, colon);
		}
		// An empty host, as in "//:2000/x", becomes null before it reaches getRegistry.
		p.host = hostPort.isEmpty() ? null : hostPort;
		return p;
	}
}
