package com.telrito.common.util;

import java.util.Base64;

/**
 * Plain Base64 of byte arrays.
 */
public final class Base64Util {
	private Base64Util() {
	}

	public static String byteArrayToBase64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] base64ToByteArray(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
