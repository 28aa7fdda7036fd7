package com.telrito.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads text in the encoding its byte order mark names, UTF-8 when it has none; the mark itself
 * is not part of the text.
 */
public class UnicodeReader extends Reader {
	private final InputStreamReader reader;

	public UnicodeReader(InputStream in) throws IOException {
		this(in, "UTF-8");
	}

	public UnicodeReader(InputStream in, String defaultEnc) throws IOException {
		UnicodeInputStream uin = new UnicodeInputStream(in, defaultEnc);
		reader = new InputStreamReader(uin, uin.getEncoding());
	}

	public String getEncoding() {
		return reader.getEncoding();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
