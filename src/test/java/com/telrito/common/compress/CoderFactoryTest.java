/*
 * Tests that CoderFactory recognises gzip, bzip2, xz and deflate data from its first bytes and
 * unwraps it. It also checks that raw snappy round-trips through its own coder, that extensions
 * map to coders, and that unknown data or extensions fall back to the pass-through COPY coder or
 * to null.
 */
package com.telrito.common.compress;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class CoderFactoryTest {
	static final byte[] TEXT = "compress me, compress me, compress me\n".getBytes(StandardCharsets.UTF_8);

	@Test
	public void detectsAndWrapsEachFormatBothWays() throws Exception {
		// Each coder compresses TEXT; detect must name that coder, and the wrapped stream must
		// give TEXT back.
		for (SysCoder coder : new SysCoder[] { SysCoder.GZIP, SysCoder.BZIP2, SysCoder.XZ, SysCoder.DEFLATE }) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (OutputStream out = coder.createCompressorOutputStream(bytes)) {
				out.write(TEXT);
			}
			// BufferedInputStream supports mark and reset, so detect can read the header and
			// wrapInputStream still starts from the first byte.
			InputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			assertEquals(coder, CoderFactory.detect(in));
			assertArrayEquals(coder.name(), TEXT, IOUtils.toByteArray(CoderFactory.wrapInputStream(in)));
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (OutputStream out = SysCoder.SNAPPY_RAW.createCompressorOutputStream(raw)) {
			out.write(TEXT);
		}
		// Raw snappy is read back through its own coder, with -1 and false as arguments.
		assertArrayEquals(TEXT, IOUtils.toByteArray(SysCoder.SNAPPY_RAW.createCompressorInputStream(new ByteArrayInputStream(raw.toByteArray()), -1, false)));
		// The upper-case extension "GZ" still maps to GZIP.
		assertEquals(SysCoder.GZIP, CoderFactory.detectExtension("GZ"));
		assertEquals(SysCoder.XZ, CoderFactory.acceptExtends("XZ"));
	}

	@Test
	public void plainDataPassesThroughCopy() throws Exception {
		InputStream in = new BufferedInputStream(new ByteArrayInputStream(TEXT));
		// With false, unrecognised data gives null; the one-argument form gives COPY instead.
		assertNull(CoderFactory.detect(in, false));
		assertEquals(SysCoder.COPY, CoderFactory.detect(in));
		assertArrayEquals(TEXT, IOUtils.toByteArray(CoderFactory.wrapInputStream(in)));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An unknown extension yields COPY, which writes bytes unchanged; the two-argument form
		// with false returns null.
		try (OutputStream out = CoderFactory.detectExtension("unknown").createCompressorOutputStream(bytes)) {
			out.write(TEXT);
		}
		assertArrayEquals(TEXT, bytes.toByteArray());
		assertNull(CoderFactory.detectExtension("unknown", false));
	}
}
