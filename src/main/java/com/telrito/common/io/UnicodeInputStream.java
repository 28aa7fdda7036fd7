package com.telrito.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Skips a leading UTF-8, UTF-16 or UTF-32 byte order mark; getEncoding tells the mark's encoding,
 * or the default given when there is none.
 */
public class UnicodeInputStream extends FilterInputStream {
	private static final ByteOrderMark[] BOMS = { ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
			ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE };

	private final String defaultEnc;

	public UnicodeInputStream(InputStream in) throws IOException {
		this(in, null);
	}

	public UnicodeInputStream(InputStream in, String defaultEnc) throws IOException {
		super(BOMInputStream.builder().setInputStream(in).setByteOrderMarks(BOMS).get());
		this.defaultEnc = defaultEnc;
	}

	public String getDefaultEncoding() {
		return defaultEnc;
	}

	public String getEncoding() throws IOException {
		String enc = ((BOMInputStream) in).getBOMCharsetName();
		return enc == null ? defaultEnc : enc;
	}
}
