package com.telrito.nio.crpc;

/**
 * Supplies a class loader.
 */
public interface ClassloaderGetter
{
	/**
	 * @return the current class loader
	 */
	public ClassLoader getLoader();
}
