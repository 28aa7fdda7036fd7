/*
 * Checked exception whose message names the invalid channel cache key.
 */
package com.telrito.common.nio.ws.cache;

public class InvalidCacheException extends Exception {
	private static final long serialVersionUID = -5018686309757688264L;
	public InvalidCacheException(String cacheKey) {
		super("Invalid channel cache : "+ cacheKey);
	}

}
