/*
 * Describes one compression format: how to wrap streams for decoding and encoding, its name and
 * extension, and how to recognise its leading bytes. The two default overloads reach the
 * three-argument decoder with a memory limit of -1 and concatenated decoding off. CoderFactory
 * keys coders by name() upper-cased.
 */
package com.telrito.common.compress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorOutputStream;

public interface Coder {
	default CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb)
			throws IOException {

		return createCompressorInputStream(is, memoryLimitInKb, false);
	}

	default CompressorInputStream createCompressorInputStream(InputStream is) throws IOException {
		return createCompressorInputStream(is, -1);
	}

	CompressorInputStream createCompressorInputStream(final InputStream is, final int memoryLimitInKb,
			final boolean actualDecompressConcatenated) throws IOException;

	CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException;

	String name();

	String getExtension();

	/** 算法的识别 */
	boolean match(byte[] signature, int length);
}
