/*
 * Round-trips the long, string, byte-array and Java-object codecs in three ways: through a stream
 * that delivers at most 3 bytes per read, from offsets inside one byte array, and for an empty
 * byte array. The decode methods return a Pair whose key is the number of bytes consumed and whose
 * value is the decoded value, so several encodings can be read one after another from one buffer.
 */
package com.telrito.common.util.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telrito.common.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SerializedCodecTest {

	/** Gives at most 3 bytes a read, like a GZIP stream. */
	static InputStream dribble(byte[] bytes) {
		// Only the array read is capped, so a codec that reads a length-prefixed value must keep
		// reading until it has every byte.
		return new FilterInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
	}

	@Test
	public void testCodecsRoundTripThroughStreams() throws Exception {
		LongSerializedImpl longs = new LongSerializedImpl();
		StringSerianizedImp strings = new StringSerianizedImp();
		BytesSerianizedImpl bytes = new BytesSerianizedImpl();
		DefaultSerianizedImp<ArrayList<String>> objects = new DefaultSerianizedImp<ArrayList<String>>() {
		};
		// The values cover zero, small and large magnitudes of both signs, and both limits of
		// long.
		long[] values = { 0, 7, -7, 4000, -70000, 1L << 40, Long.MAX_VALUE, Long.MIN_VALUE };
		ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
		byte[] big = new byte[1000];
		Arrays.fill(big, (byte) 9);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (long v : values) {
			longs.writeObject(out, v);
		}
		// Null is written for longs and strings and must read back as null, not as 0 or an empty
		// string.
		longs.writeObject(out, null);
		// Characters outside ASCII check that the string's byte length, not its character count,
		// is what is read back.
		strings.writeObject(out, "中文 text");
		strings.writeObject(out, null);
		// 1000 bytes take over 300 capped reads to read back.
		bytes.writeObject(out, big);
		objects.writeObject(out, list);

		// Every value must come back in the order it was written, from one stream.
		InputStream in = dribble(out.toByteArray());
		for (long v : values) {
			assertEquals(Long.valueOf(v), longs.readObject(in));
		}
		assertNull(longs.readObject(in));
		assertEquals("中文 text", strings.readObject(in));
		assertNull(strings.readObject(in));
		assertArrayEquals(big, bytes.readObject(in));
		assertEquals(list, objects.readObject(in));
	}

	@Test
	public void testDecodeAtAnOffset() throws Exception {
		LongSerializedImpl longs = new LongSerializedImpl();
		StringSerianizedImp strings = new StringSerianizedImp();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Ten leading bytes that are not part of any encoding make sure decode starts at the given
		// offset.
		out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		out.write(longs.encode(123456L));
		out.write(strings.encode("first"));
		out.write(strings.encode("second"));
		byte[] buf = out.toByteArray();

		Pair<Integer, Long> l = longs.decode(buf, 10, buf.length - 10);
		assertEquals(Long.valueOf(123456L), l.getValue());
		// The key of the Pair is the bytes consumed, so the first string starts at 10 plus that
		// count.
		int pos = 10 + l.getKey();
		List<String> read = new ArrayList<>();
		// Each decode gets only the bytes that remain, and the loop ends when pos reaches the end
		// of the buffer.
		while (pos < buf.length) {
			Pair<Integer, String> s = strings.decode(buf, pos, buf.length - pos);
			read.add(s.getValue());
			pos += s.getKey();
		}
		assertEquals(Arrays.asList("first", "second"), read);
	}

	@Test
	public void testEmptyBytesDecodeAsEmpty() throws Exception {
		BytesSerianizedImpl bytes = new BytesSerianizedImpl();
		// An empty array must decode as an empty array, not as null.
		byte[] buf = bytes.encode(new byte[0]);
		assertArrayEquals(new byte[0], bytes.decode(buf, 0, buf.length).getValue());
	}
}
