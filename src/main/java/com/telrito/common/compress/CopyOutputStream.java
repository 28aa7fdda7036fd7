/*
 * Lets the COPY coder stand wherever a compressor output stream is expected; each array write goes
 * to the wrapped stream as is, with no buffering here.
 */
package com.telrito.common.compress;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorOutputStream;

/**
 * SysCoder.COPY: writes into the wrapped stream unchanged.
 */
public class CopyOutputStream extends CompressorOutputStream<OutputStream>
{
	public CopyOutputStream(OutputStream out)
	{
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
}
