package com.telrito.common.util;

import java.util.Base64;

/**
 * Base64 text of byte arrays, optionally broken into MIME lines of 76 characters.
 */
public final class Base64Utils {
	private Base64Utils() {
	}

	public static String encodeToString(byte[] b, boolean lineSep) {
		return (lineSep ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(b);
	}

	/** lineSep accepts text with line breaks. */
	public static byte[] fastDecode(String s, boolean lineSep) {
		return (lineSep ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(s);
	}
}
