/*
 * Acts as a pass-through RMIClassLoaderSpi whose four methods each call the JDK default provider
 * obtained from RMIClassLoader.getDefaultProviderInstance.
 */
package com.telrito.jmxfw.util.rmi;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RMIClassLoaderSpi;

/**
 * Forwards every method to the JDK's default provider, so subclasses can override single steps
 * and fall back to the default behaviour.
 */
public class DefaultRmiClassLoaderSpi extends RMIClassLoaderSpi {

	/**
	 * A public no-argument constructor is required because the JDK instantiates a provider named
	 * in the java.rmi.server.RMIClassLoaderSpi system property by reflection.
	 */
	public DefaultRmiClassLoaderSpi() {
	}

	/**
	 * The default provider is fetched on each call rather than held in a field; every method here
	 * follows the same pattern.
	 */
	@Override
	public Class<?> loadClass(String codebase, String name, ClassLoader defaultLoader)
			throws MalformedURLException, ClassNotFoundException {
		return RMIClassLoader.getDefaultProviderInstance().loadClass(codebase, name, defaultLoader);
	}

	@Override
	public Class<?> loadProxyClass(String codebase, String[] interfaces,
			ClassLoader defaultLoader)
			throws MalformedURLException, ClassNotFoundException {
		return RMIClassLoader.getDefaultProviderInstance().loadProxyClass(codebase, interfaces, defaultLoader);
	}

	@Override
	public ClassLoader getClassLoader(String codebase) throws MalformedURLException {
		return RMIClassLoader.getDefaultProviderInstance().getClassLoader(codebase);
	}

	@Override
	public String getClassAnnotation(Class<?> cl) {
		return RMIClassLoader.getDefaultProviderInstance().getClassAnnotation(cl);
	}
}
