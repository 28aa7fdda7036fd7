/*
 * Re-decodes a string by taking its bytes in srcEncode and reading them back as destEncode. A null
 * name falls back to the platform default charset.
 */
package com.telrito.common.util;

import java.io.UnsupportedEncodingException;

/**
 * 按源编码取字节、再按目标编码组装字符串的转码对象
 * 
 */
public class EncodeObject {
	private String srcEncode = null;
	private String destEncode = null;

	public EncodeObject(String srcEncode, String destEncode) {
		this.srcEncode = srcEncode;
		this.destEncode = destEncode;
	}

	public String getSrcEncode() {
		return srcEncode;
	}

	public String getDestEncode() {
		return destEncode;
	}

	public String encode(String s) throws UnsupportedEncodingException {
		byte[] bs = null;
		// Null input, or both names null, returns s untouched. An unknown charset name throws
		// UnsupportedEncodingException.
		if ((s == null) || ((srcEncode == null) && (destEncode == null))) {
			return s;
		}
		if (srcEncode != null) {
			bs = s.getBytes(srcEncode);
		} else {
			bs = s.getBytes();
		}
		if (destEncode != null) {
			s = new String(bs, destEncode);
		} else {
			s = new String(bs);
		}
		return s;
	}
}
