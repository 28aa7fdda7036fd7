package com.telrito.lightrmi.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the light RMI: method ids, stub proxies and local addresses.
 */
public class Util {

	/**
	 * The id of a remote method: the first 8 bytes of the SHA-1 of its name and JVM descriptor, so
	 * the same method gets the same id on both sides whatever interface declares it.
	 */
	public static long computeMethodHash(Method m) {
		StringBuilder sb = new StringBuilder(m.getName()).append('(');
		for (Class<?> p : m.getParameterTypes()) {
			sb.append(descriptor(p));
		}
		sb.append(')').append(descriptor(m.getReturnType()));
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			long hash = 0;
			for (int i = 0; i < 8; i++) {
				hash += (long) (d[i] & 0xFF) << (i * 8);
			}
			return hash;
		} catch (Exception e) {
			throw new InternalError(e);
		}
	}

	static String descriptor(Class<?> c) {
		if (c.isArray()) {
			return c.getName().replace('.', '/');
		}
		if (c.isPrimitive()) {
			if (c == int.class) return "I";
			if (c == long.class) return "J";
			if (c == boolean.class) return "Z";
			if (c == byte.class) return "B";
			if (c == char.class) return "C";
			if (c == short.class) return "S";
			if (c == float.class) return "F";
			if (c == double.class) return "D";
			return "V";
		}
		return "L" + c.getName().replace('.', '/') + ";";
	}

	/**
	 * A proxy implementing every Remote interface of the class and of its superclasses.
	 */
	public static Object buildProxy(Class<?> clazz, InvocationHandler handler) {
		Set<Class<?>> intfs = new LinkedHashSet<>();
		for (Class<?> cl = clazz; cl != null; cl = cl.getSuperclass()) {
			for (Class<?> intf : cl.getInterfaces()) {
				if (Remote.class.isAssignableFrom(intf)) {
					intfs.add(intf);
				}
			}
		}
		if (intfs.isEmpty()) {
			intfs.add(Remote.class);
		}
		ClassLoader loader = clazz.getClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		return Proxy.newProxyInstance(loader, intfs.toArray(new Class<?>[0]), handler);
	}

	static String hostName;

	public static synchronized String getHostName() {
		if (hostName == null) {
			try {
				hostName = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				hostName = "127.0.0.1";
			}
		}
		return hostName;
	}

	/**
	 * Every address of this machine, 127.0.0.1 included.
	 */
	public static List<InetAddress> getLocalAllAddresss() {
		List<InetAddress> r = new ArrayList<>();
		try {
			r.add(InetAddress.getByName("127.0.0.1"));
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!r.contains(a)) {
						r.add(a);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}
}
