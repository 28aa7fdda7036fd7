/*
 * Passes every read through to the wrapped stream while still updating CompressorInputStream's
 * byte count, so callers get a bytes-read total as with any other compressor.
 */
package com.telrito.common.compress;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;

/**
 * SysCoder.COPY: reads the wrapped stream unchanged.
 */
public class CopyInputStream extends CompressorInputStream
{
	private final InputStream in;

	public CopyInputStream(InputStream in)
	{
		this.in = in;
	}

	@Override
	public int read() throws IOException
	{
		int b = in.read();
		// A single byte counts as one; end of stream passes -1, which count ignores.
		count(b < 0 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = in.read(b, off, len);
		count(n);
		return n;
	}

	@Override
	public int available() throws IOException
	{
		return in.available();
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
