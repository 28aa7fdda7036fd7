/*
 * Supplies the built-in coders, each adapting one Apache Commons Compress format to Coder, plus
 * COPY for data that is not compressed. Enum constant names serve as Coder.name(), which is how
 * CoderFactory registers them. Each decoder takes only the options its library stream accepts: the
 * memory limit reaches LZMA and XZ, and concatenated decoding reaches BZIP2, GZIP and XZ. The
 * other formats ignore both.
 */
package com.telrito.common.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorOutputStream;
import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorInputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorOutputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorOutputStream;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorInputStream;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;

/**
 * 系统压缩
 */
public enum SysCoder implements Coder {

	/** copy */
	COPY {

		// Wraps the stream in CopyInputStream and ignores the memory limit and the concatenation
		// flag.
		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {

			return new CopyInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new CopyOutputStream(os);
		}

		// Matches any signature. CoderFactory does not register COPY and returns it only after
		// every registered coder has failed.
		@Override
		public boolean match(byte[] signature, int length) {
			return true;
		}

		@Override
		public String getExtension() {
			return "";
		}

	},
	/** BZIP2 */
	BZIP2 {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// When the flag is true, every bzip2 stream joined back to back is decoded, not only
			// the first.
			return new BZip2CompressorInputStream(is, actualDecompressConcatenated);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new BZip2CompressorOutputStream(os);
		}

		// Detection delegates to the library's signature check on the peeked bytes and their
		// count.
		@Override
		public boolean match(byte[] signature, int length) {
			return BZip2CompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "bz2";
		}
	},
	/**
	 * DEFLATE
	 */
	DEFLATE {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			return new DeflateCompressorInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new DeflateCompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			return DeflateCompressorInputStream.matches(signature, length);
		}

		// DEFLATE and DEFLATE64 both report data, so an extension lookup for data finds DEFLATE,
		// the one registered first.
		@Override
		public String getExtension() {
			return "data";
		}

	},

	/** DEFLATE64 */
	DEFLATE64 {

		// Decoding uses the Deflate64 reader, and both options are ignored.
		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			return new Deflate64CompressorInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			// Encoding reuses the plain DEFLATE writer, so output from this coder is ordinary
			// DEFLATE data.
			return new DeflateCompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			// Shares DEFLATE's signature check, and because DEFLATE is registered earlier, stream
			// detection returns DEFLATE for this data.
			return DeflateCompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "data";
		}

	},

	/** GZIP */
	GZIP {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// With the flag true, gzip members written one after another are read as one
			// continuous stream.
			return new GzipCompressorInputStream(is, actualDecompressConcatenated);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new GzipCompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			// Detection defers to the library's gzip signature check.
			return GzipCompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "gz";
		}

	},
	/** LZ4 */
	LZ4 {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// Reads the framed LZ4 format; the memory limit and the concatenation flag have no
			// effect.
			return new FramedLZ4CompressorInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new FramedLZ4CompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			return FramedLZ4CompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "lz4";
		}

	},
	/** LZMA */
	LZMA {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// The memory limit in KiB goes to the LZMA reader; the default of -1 from Coder's
			// overloads means no limit.
			return new LZMACompressorInputStream(is, memoryLimitInKb);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new LZMACompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			// Detection defers to the library's LZMA signature check on the peeked bytes.
			return LZMACompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "lzma";
		}
	},
	/** SNAPPY_FRAMED */
	SNAPPY_FRAMED {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// Reads the framed snappy format; both options are ignored.
			return new FramedSnappyCompressorInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new FramedSnappyCompressorOutputStream(os);
		}

		@Override
		public boolean match(byte[] signature, int length) {
			return FramedSnappyCompressorInputStream.matches(signature, length);
		}

		// SNAPPY_RAW reports the same extension, and lookups return this coder because it is
		// registered first.
		@Override
		public String getExtension() {
			return "snappy";
		}
	},
	/** SNAPPY_RAW */
	SNAPPY_RAW {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// Reads raw snappy with the library's default settings; both options are ignored.
			return new SnappyCompressorInputStream(is);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(final OutputStream os) throws IOException {
			// raw snappy starts with the uncompressed size, so the data is held until close
			return new CompressorOutputStream<ByteArrayOutputStream>(new ByteArrayOutputStream()) {
				// Writes land only in the in-memory buffer, and nothing reaches os until close.
				@Override
				public void close() throws IOException {
					// The compressor is created with the buffered length as the uncompressed size
					// and fed the whole buffer. Try-with-resources then closes it to finish the
					// compressed output, so the full payload sits in memory until then.
					try (SnappyCompressorOutputStream snappy = new SnappyCompressorOutputStream(os, out().size())) {
						out().writeTo(snappy);
					}
				}
			};
		}

		// Uses the same check as SNAPPY_FRAMED, which is registered earlier, so detection returns
		// SNAPPY_FRAMED for data this check accepts.
		@Override
		public boolean match(byte[] signature, int length) {
			return FramedSnappyCompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "snappy";
		}
	},
	/** XZ */
	XZ {

		@Override
		public CompressorInputStream createCompressorInputStream(InputStream is, int memoryLimitInKb,
				final boolean actualDecompressConcatenated) throws IOException {
			// XZ takes both options. The flag decides whether streams after the first are read,
			// and the memory limit in KiB caps the decoder, with -1 meaning no limit.
			return new XZCompressorInputStream(is, actualDecompressConcatenated, memoryLimitInKb);
		}

		@Override
		public CompressorOutputStream createCompressorOutputStream(OutputStream os) throws IOException {
			return new XZCompressorOutputStream(os);
		}

		// Detection defers to the library's XZ signature check.
		@Override
		public boolean match(byte[] signature, int length) {
			return XZCompressorInputStream.matches(signature, length);
		}

		@Override
		public String getExtension() {
			return "xz";
		}
	},

}
